package com.bellelin.coral.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private String       PATH;   //定义sd卡路径

    /**
     * PATH ends in "/" when storage is mounted. Otherwise it is "", and every name below resolves
     * against the process working directory.
     */
    public FileUtils(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist){
            PATH= Environment.getExternalStorageDirectory()+"/";//获取跟目录
        }else{
            PATH = "";
        }
    }

    /**
     * 得到SD卡根目录
     * @return
     */
    public String getSAPath() {
        return this.PATH;
    }

    /**
     * 获取指定文件
     * @param fileName
     * @return
     */
    public File getFile(String fileName) {
        // fileName is appended as is, so it must not start with "/".
        File file = new File(PATH + fileName);
        return file;
    }
    /***
     * 创建文件
     * @param fileName
     * 文件名
     * @return
     * @throws IOException
     */
    public File createSDFile(String fileName) throws IOException{
        File file = new File(PATH + fileName);
        // The result of createNewFile is ignored. The File is returned whether it was created or
        // already existed.
        file.createNewFile();
        return file;
    }

    /**
     * 创建目录
     * @param dirName
     * 目录名
     * @return
     */
    public File createSDDir(String dirName){
        File dir = new File(PATH + dirName);
        // mkdir creates a single level only, so the parent must already exist. Failure is not
        // reported.
        dir.mkdir();
        return dir;
    }

    /**
     * 判断文件是否存在
     * @param fileName
     * 文件名
     * @return
     */
    public boolean isFileExits(String fileName){
        File file = new File(PATH + fileName);
        return file.exists();
    }

    /**
     * 删除文件
     * @param fileName
     * 文件名
     * @return
     */
    public boolean deleteFile(String fileName){
        File file = new File(PATH + fileName);
        return file.delete();
    }

    private int length = 0;

    /***
     * 写入文件
     * @param path
     * 输出路径
     * @param fileName
     * 文件名
     * @param input
     * InputStream
     * @return
     */
    public File write2SDFromInput(String path, String fileName, InputStream input){
        // path must end with "/" because it is joined directly to fileName. All exceptions are
        // printed and swallowed; on failure any partial file is deleted and null is returned. The
        // input stream is left open for the caller to close.
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024]; //缓冲区
            while((length = input.read(buffer)) != -1){
                output.write(buffer, 0, length) ;
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally{
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
