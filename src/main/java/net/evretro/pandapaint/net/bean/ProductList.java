/*
 * Decodes a product page whose list sits one level down, under data and then products, through the
 * nested DataBean; unknown keys are skipped at both levels.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #110001: a page of a user's products.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductList extends ResultBase {
    /**
     * Null when the reply has no data object, and products is null when data lacks that key.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        private ArrayList<ProductBean> products;

        public ArrayList<ProductBean> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<ProductBean> products) {
            this.products = products;
        }
    }
}
