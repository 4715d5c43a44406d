/*
 * Holds one entry of the brand list. An entry is either a brand read from JSON (id, name, index
 * letter and an asset logo path built from the id) or a letter header made from just a letter.
 * Headers leave id, name and logo null, so callers check isChar first.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import com.fennetra.json.Json;

public class CarBrandBean {

    private String id,name,logo,letter;
    private boolean isChar;

    public CarBrandBean(Json json){
        this.id=json.optString("brandId");
        this.name=json.optString("brandName");
        this.letter=json.optString("index");
        this.logo="file:///android_asset/car/"+id+".jpg";
    }

    /**
     * 字母
     */
    public CarBrandBean(String letter){
        this.isChar = true;
        this.letter=letter;
    }

    public boolean isChar() {
        return isChar;
    }
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getChar(){
        return letter;
    }
}
