/*
 * Holds one car series read from JSON, keeping only seriesId and seriesName. CarSeriesAdapter
 * displays the name and compares the id with the selected series.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import com.fennetra.json.Json;

public class CarSeriesBean {

    private String id,name;

    public CarSeriesBean(Json json){
        this.id=json.optString("seriesId");
        this.name=json.optString("seriesName");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
