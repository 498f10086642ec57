/*
 * Models a single work as the server sends it, covering paintings, posts and other kinds in one
 * type that targetType tells apart. Jackson builds it from JSON, skipping unknown keys, and nests
 * Picture, TextWorkPic, Recommend, Recommender, TeaUser and other beans inside it. For passing
 * between Android components, writeToParcel and the protected Parcel constructor serialize every
 * field in one fixed sequence and hand nested objects to their own CREATORs.
 */
package net.evretro.pandapaint.model.result.work;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.TeaUser;
import net.evretro.pandapaint.net.bean.TopicBean;

/**
 * A work (painting, post, image) as api/work/* and the feeds send it. targetType: 0 post, 1 painting, 2 image, 3 special post, 5/6 other kinds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Work implements Parcelable {
    private int id;
    private int userId;
    /**
     * Typed as BaseUser. When a subclass such as TeaUser is stored here, writeParcelable records
     * its class name, so the same subclass comes back.
     */
    private BaseUser user;
    private int targetType;
    private int status;
    /**
     * content, tags, factionIds and createTime are kept as raw strings; nothing here splits or
     * parses them.
     */
    private String content;
    private String realTitle;
    private String tags;
    private String factionIds;
    private String createTime;
    private String tips;
    /**
     * A painting's image data sits in pic, while a post's images sit in pics; the class does not
     * check that only one of them is set.
     */
    private Picture pic;
    private ArrayList<TextWorkPic> pics;
    private ArrayList<TopicBean.DataBean> faction;
    private ArrayList<PaintAlbum> albums;
    /**
     * multiPainter, realTitle, pics, recommend, recommender, recommendContent, factionWorkId and
     * both scores have getters only, so outside this class they are filled only from JSON or a
     * Parcel.
     */
    private ArrayList<TeaUser> multiPainter;
    private DrawIdea idea;
    private Recommend recommend;
    private Recommender recommender;
    private String recommendContent;
    /**
     * This is separate from Recommend.recommendType and defaults to 0, not -1, when the reply
     * leaves it out.
     */
    private int recommendType;
    private int likeCount;
    private int commentCount;
    private int giftCount;
    private int hotPoint;
    /**
     * isLike, isCollect and noScreenshot are ints, not booleans, and travel through the Parcel as
     * full ints.
     */
    private int isLike;
    private int isCollect;
    private int noScreenshot;
    /**
     * isMultiPaint, isToped and isBoutique are booleans whose accessors are named getIs..., so
     * Jackson keeps isMultiPaint, isToped and isBoutique as the JSON keys. Renaming the getter to
     * isMultiPaint() would change the key to multiPaint.
     */
    private boolean isMultiPaint;
    private int factionWorkId;
    private boolean isToped;
    private boolean isBoutique;
    /**
     * scoreMine and scoreActual default to 0.0 when missing, so a score of zero cannot be told
     * apart from an absent score.
     */
    private float scoreMine;
    private float scoreActual;

    public Work() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRealTitle() {
        return realTitle;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getFactionIds() {
        return factionIds;
    }

    public void setFactionIds(String factionIds) {
        this.factionIds = factionIds;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public Picture getPic() {
        return pic;
    }

    public void setPic(Picture pic) {
        this.pic = pic;
    }

    public ArrayList<TextWorkPic> getPics() {
        return pics;
    }

    public ArrayList<TopicBean.DataBean> getFaction() {
        return faction;
    }

    public void setFaction(ArrayList<TopicBean.DataBean> faction) {
        this.faction = faction;
    }

    public ArrayList<PaintAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<PaintAlbum> albums) {
        this.albums = albums;
    }

    public ArrayList<TeaUser> getMultiPainter() {
        return multiPainter;
    }

    public DrawIdea getIdea() {
        return idea;
    }

    public void setIdea(DrawIdea idea) {
        this.idea = idea;
    }

    public Recommend getRecommend() {
        return recommend;
    }

    public Recommender getRecommender() {
        return recommender;
    }

    public String getRecommendContent() {
        return recommendContent;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getHotPoint() {
        return hotPoint;
    }

    public void setHotPoint(int hotPoint) {
        this.hotPoint = hotPoint;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getNoScreenshot() {
        return noScreenshot;
    }

    public void setNoScreenshot(int noScreenshot) {
        this.noScreenshot = noScreenshot;
    }

    public boolean getIsMultiPaint() {
        return isMultiPaint;
    }

    public void setIsMultiPaint(boolean isMultiPaint) {
        this.isMultiPaint = isMultiPaint;
    }

    public int getFactionWorkId() {
        return factionWorkId;
    }

    public boolean getIsToped() {
        return isToped;
    }

    public void setIsToped(boolean isToped) {
        this.isToped = isToped;
    }

    public boolean getIsBoutique() {
        return isBoutique;
    }

    public void setIsBoutique(boolean isBoutique) {
        this.isBoutique = isBoutique;
    }

    public float getScoreMine() {
        return scoreMine;
    }

    public float getScoreActual() {
        return scoreActual;
    }

    /** A post (mood) rather than a painting: targetType 0, or 3 for the special post. */
    @JsonIgnore
    public boolean isShuoShuo() {
        // The @JsonIgnore above keeps this derived value out of serialized JSON, where Jackson
        // would otherwise emit it as a shuoShuo property. For example, targetType 3 gives true and
        // 1 gives false.
        return targetType == 0 || targetType == 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        // writeParcelable stores the runtime class name before the data and accepts null, so a
        // missing user survives the round trip.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.targetType);
        dest.writeInt(this.status);
        dest.writeString(this.content);
        dest.writeString(this.realTitle);
        dest.writeString(this.tags);
        dest.writeString(this.factionIds);
        dest.writeString(this.createTime);
        dest.writeString(this.tips);
        dest.writeParcelable(this.pic, flags);
        // writeTypedList writes a length before the items, or -1 for a null list.
        // createTypedArrayList turns that back into null rather than an empty list.
        dest.writeTypedList(this.pics);
        // faction and albums rely on TopicBean.DataBean and PaintAlbum being Parcelable, with the
        // CREATOR that the read side uses.
        dest.writeTypedList(this.faction);
        dest.writeTypedList(this.albums);
        dest.writeTypedList(this.multiPainter);
        dest.writeParcelable(this.idea, flags);
        dest.writeParcelable(this.recommend, flags);
        dest.writeParcelable(this.recommender, flags);
        dest.writeString(this.recommendContent);
        dest.writeInt(this.recommendType);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.giftCount);
        dest.writeInt(this.hotPoint);
        dest.writeInt(this.isLike);
        dest.writeInt(this.isCollect);
        dest.writeInt(this.noScreenshot);
        // Each boolean goes out as a single byte, 1 or 0.
        dest.writeByte(this.isMultiPaint ? (byte) 1 : (byte) 0);
        dest.writeInt(this.factionWorkId);
        dest.writeByte(this.isToped ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBoutique ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.scoreMine);
        dest.writeFloat(this.scoreActual);
    }

    protected Work(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        // The class loader lets readParcelable resolve the class name that writeParcelable
        // recorded.
        this.user = in.readParcelable(BaseUser.class.getClassLoader());
        this.targetType = in.readInt();
        this.status = in.readInt();
        this.content = in.readString();
        this.realTitle = in.readString();
        this.tags = in.readString();
        this.factionIds = in.readString();
        this.createTime = in.readString();
        this.tips = in.readString();
        this.pic = in.readParcelable(Picture.class.getClassLoader());
        // Each typed list is rebuilt with its element type's CREATOR, in the order the lists were
        // written: pics, faction, albums, multiPainter.
        this.pics = in.createTypedArrayList(TextWorkPic.CREATOR);
        this.faction = in.createTypedArrayList(TopicBean.DataBean.CREATOR);
        this.albums = in.createTypedArrayList(PaintAlbum.CREATOR);
        this.multiPainter = in.createTypedArrayList(TeaUser.CREATOR);
        this.idea = in.readParcelable(DrawIdea.class.getClassLoader());
        this.recommend = in.readParcelable(Recommend.class.getClassLoader());
        this.recommender = in.readParcelable(Recommender.class.getClassLoader());
        this.recommendContent = in.readString();
        this.recommendType = in.readInt();
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.giftCount = in.readInt();
        this.hotPoint = in.readInt();
        this.isLike = in.readInt();
        this.isCollect = in.readInt();
        this.noScreenshot = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 written above.
        this.isMultiPaint = in.readByte() != 0;
        this.factionWorkId = in.readInt();
        this.isToped = in.readByte() != 0;
        this.isBoutique = in.readByte() != 0;
        // The two floats are the last values written, so a new field added at the end of both
        // methods leaves the existing offsets unchanged.
        this.scoreMine = in.readFloat();
        this.scoreActual = in.readFloat();
    }

    /**
     * Used when a Work is read back from a Parcel, and when an array of them is created for a
     * parcelled array.
     */
    public static final Creator<Work> CREATOR = new Creator<Work>() {
        @Override
        public Work createFromParcel(Parcel source) {
            return new Work(source);
        }

        @Override
        public Work[] newArray(int size) {
            return new Work[size];
        }
    };
}
