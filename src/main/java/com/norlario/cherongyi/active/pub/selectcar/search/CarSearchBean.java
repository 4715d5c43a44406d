/*
 * Holds one search suggestion read from JSON: brand id, series id and the word to display. It also
 * keeps a logo URI for the asset jpg named after the brand id, built the same way as in
 * CarBrandBean.
 */
package com.norlario.cherongyi.active.pub.selectcar.search;

import com.fennetra.json.Json;

public class CarSearchBean {

    private String brandId,seriesId,word,logo;

    public CarSearchBean(Json json){
        this.brandId=json.optString("brandId");
        this.seriesId=json.optString("seriesId");
        this.word=json.optString("word");
        this.logo="file:///android_asset/car/"+brandId+".jpg";
    }

    public String getBrandId() {
        return brandId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getWord() {
        return word;
    }

    public String getLogo() {
        return logo;
    }
}
