package com.galritra.entity.hall;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The content of a hall (pavilion): main image, position (JD longitude, WD latitude; 0 = none),
 * texts per language, media, products and suppliers.
 */
public class HallShopEntity {

    @SerializedName("MainImage")
    public String mainImage;

    public int JD;

    public int WD;

    public List<LangEntity> lang;

    @SerializedName("AnnexList")
    public List<AnnexEntity> annexList;

    @SerializedName("ProductList")
    public List<ProductListEntity> productList;

    @SerializedName("SuppierList")
    public List<SuppierListEntity> suppierList;

    /**
     * A text of the hall; type names the kind of text.
     */
    public static class LangEntity {
        @SerializedName("Type")
        public String type;

        @SerializedName("Content")
        public String content;
    }

    /**
     * A picture or video of the hall; a video has a cover picture.
     */
    public static class AnnexEntity {
        public String type;

        public String url;

        @SerializedName("Mp4MainPicurl")
        public String mp4MainPicurl;
    }
}
