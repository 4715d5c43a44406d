/*
 * Holds one car model read from JSON: its id, its name, its price as a string and the color names
 * from colorsJson. It also builds a CarColorAdapter over that same list. changeOpen flips whether
 * CarModelAdapter expands the row. setColor records the tapped color, which getNameAndColor
 * appends to the name. periods starts as an empty JsonArray and changes only through setPeriods.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;

public class CarModelBean implements Serializable {

    /**
     * Because color starts as "", getNameAndColor before any pick returns the name followed by one
     * space.
     */
    private String id,name,price,color="";
    private boolean isOpen;
    private CarColorAdapter adapter;
    private ArrayList<String> list;

    private JsonArray periods=new JsonArray();
    public CarModelBean(Json json){
        id=json.optString("modelId");
        name=json.optString("modelName");
        // The integer price becomes its decimal text, so 150000 is stored as "150000".
        price=json.optInt("price")+"";

        list=new ArrayList<>();
        JsonArray array=json.optArray("colorsJson");
        for(int i=0;i<array.length();i++){
            list.add(array.optString(i));
        }
        // The adapter is given this same list object, so the grid rows and the positions read back
        // from getList() line up.
        adapter=new CarColorAdapter(list);
    }
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public CarColorAdapter getAdapter() {
        return adapter;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void changeOpen(){
        this.isOpen=!this.isOpen;
    }

    public void setColor(String color){
        this.color=color;
    }

    public String getNameAndColor(){
        return name+" "+color;
    }

    public JsonArray getPeriods() {
        return periods;
    }

    public void setPeriods(JsonArray periods) {
        this.periods = periods;
    }
}
