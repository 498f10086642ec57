/*
 * Holds payment order fields parsed from JSON: identifiers, a nonce, three signature strings and a
 * status code, each passed in and out through a plain getter and setter pair. Unlike most results
 * it does not extend ResultBase, and it checks none of the values.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order{
    private String bargainorId;
	private String nonce;
	private int orderId;
	/**
	 * The snake-case name carries through to the accessors, so Jackson binds getPrepay_id and
	 * setPrepay_id to the JSON key "prepay_id" rather than to a camel-case key.
	 */
	private String prepay_id;
	private String pubAcc;
	/**
	 * sig, sigType and sign are three independent strings; nothing here relates them to each other
	 * or verifies them.
	 */
	private String sig;
	private String sigType;
	private String sign;
	/**
	 * An absent status or orderId reads as 0.
	 */
	private int status;
	private String tokenId;

    public String getBargainorId() {
        return bargainorId;
    }

    public String getNonce() {
        return nonce;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getPubAcc() {
        return pubAcc;
    }

    public String getSig() {
        return sig;
    }

    public String getSigType() {
        return sigType;
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setBargainorId(String bargainorId) {
        this.bargainorId = bargainorId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier.
     */
    public void setPrepay_id(String prepayId) {
        prepay_id = prepayId;
    }

    public void setPubAcc(String pubAcc) {
        this.pubAcc = pubAcc;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setSigType(String sigType) {
        this.sigType = sigType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
