/*
 * Describes one brush package for Jackson: its id, name, version, folder and built-in flag, plus
 * its default brushes held in two forms. The protobuf builders in brushesDefault and brushesUser
 * are kept out of JSON, so only brushesDefaultJson is written. transferProtobufObjsToJsonObjs
 * rebuilds that list from the builders. Edits to the builders reach the JSON side only after that
 * call.
 */
package net.evretro.pandapaint.paint.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import net.evretro.pandapaint.paint.BrushJsonUtils;

public class BrushPackage {

    //指定笔刷配置的版本
    int version;

    //笔刷包id
    String id;

    //是否为内置笔刷
    boolean isBuildin;

    //笔刷包名称
    String name;

    //本地笔刷包存放的文件夹名
    String folderName;

    //默认笔刷
    ArrayList<BrushJson> brushesDefaultJson = new ArrayList<>();

    /**
     * Empties only the JSON copies; the protobuf builders in brushesDefault are left as they are.
     */
    public void clearJsonObjs() {
        brushesDefaultJson.clear();
    }

    @JsonIgnore
    ArrayList<BrushModel.Brush.Builder> brushesDefault = new ArrayList<>();

    public ArrayList<BrushModel.Brush.Builder> getBrushesDefault() {
        return brushesDefault;
    }

    public ArrayList<BrushJson> getBrushesDefaultJson() {
        return brushesDefaultJson;
    }

    @JsonIgnore
    //用户笔刷
    ArrayList<BrushModel.Brush.Builder> brushesUser = new ArrayList<>();

    public ArrayList<BrushModel.Brush.Builder> getBrushesUser() {
        return brushesUser;
    }


    public String getFolderName() {
        return folderName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public boolean isBuildin() {
        return isBuildin;
    }

    public void setBrushesDefault(ArrayList<BrushModel.Brush.Builder> brushesDefault) {
        this.brushesDefault = brushesDefault;
    }

    public void setBrushesDefaultJson(ArrayList<BrushJson> brushesDefaultJson) {
        this.brushesDefaultJson = brushesDefaultJson;
    }

    public void setBrushesUser(ArrayList<BrushModel.Brush.Builder> brushesUser) {
        this.brushesUser = brushesUser;
    }

    /**
     * With isBuildin and setBuildin as its accessors, Jackson's bean naming calls this property
     * buildin rather than isBuildin.
     */
    public void setBuildin(boolean buildin) {
        isBuildin = buildin;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Clears first, so repeated calls don't append duplicates. It then converts each default
     * builder in list order; user brushes never enter the JSON list.
     */
    public void transferProtobufObjsToJsonObjs() {
        brushesDefaultJson.clear();

        for (BrushModel.Brush.Builder b : brushesDefault) {
            BrushJson brushJson = BrushJsonUtils.toBrushJson(b);
            brushesDefaultJson.add(brushJson);
        }
    }

}
