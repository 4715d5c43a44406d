package com.norlario.cherongyi.model;

import android.content.ContentValues;
import android.content.Context;

import com.norlario.cherongyi.entity.CallBack;
import com.norlario.cherongyi.util.LogUtil;
import com.norlario.cherongyi.util.db.DbBase;
import com.norlario.cherongyi.util.db.DbTable;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * City rows keyed by id, with a pid column and a name. All static, so init must run before push,
 * getId or clear, or table is still null.
 */
public class CitysDb {
    private static DbTable table;

    public static void init(Context context) {
        DbBase.init(context);
        // Index 1 of the create statement is the citys schema: id is the primary key, so one row
        // per id.
        table=new DbTable("citys","CREATE TABLE citys(" +
                " id INT(5) PRIMARY KEY," +
                " pid INT(5)," +
                " name VARCHAR(32)" +
        " )");
    }

    public static void push(final JsonArray array){
        // Every row is written inside the callback given to goTransaction. The returned code is
        // only logged.
        boolean code=table.goTransaction(new CallBack() {
            @Override
            public void logic() {
                for (int i=0;i<array.length();i++){
                    Json json=array.optJson(i);
                    ContentValues values=new ContentValues();
                    values.put("id",json.optInt("id"));
                    values.put("pid",json.optInt("pid"));
                    // The JSON key is cityname but the column is name.
                    values.put("name",json.optString("cityname"));
                    // Goes through replace, so pushing the same id again reaches the same
                    // primary-key row instead of adding a second one.
                    table.replace(values);
                }
            }
        });
        LogUtil.d("事务开启"+code);

    }

    /**
     * Prefix match: "Guang" finds "Guangzhou". A null name becomes the text "null" via
     * String.valueOf.
     */
    public static int getId(String name) {
        // escape single quotes so the name cannot break out of the SQL literal
        String escaped=String.valueOf(name).replace("'","''");
        JsonArray array=table.query("select id from citys where name like '"+escaped+"%'");
        // When several names share the prefix, only the first returned row's id is used. -1 means
        // no match.
        if(array.length()>0){
            return array.optJson(0).optInt("id");
        }else{
            return -1;
        }
    }

    /**
     * The names of a province's cities (rows whose pid is its id). The province is found by its name
     * without "省" or "自治区" as a prefix, so "广西自治区" finds "广西"; of several matches the lowest id wins.
     */
    public static List<String> getCitys(String province) {
        String prefix = province.replace("省", "").replace("自治区", "");
        JsonArray array = table.query("select name from citys where pid=(select id from citys where name like ? order by id limit 1) order by id", prefix + "%");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJson(i).optString("name"));
        }
        return list;
    }

    public static void clear() {
        table.clear();
    }
}
