package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.calrarel.sateraitoiotapplication.data.FileData;

public class FileCommon {


    /**
     * Save log file.
     *
     * @param fileData
     * @param fileType
     * @param fileName
     * @param context
     */
    public static void setLogFileData(byte[] fileData, String fileType, String fileName, Context context){
        // createFile also creates the CalrarelOffice/<fileType> directories under external
        // storage.
        //Create the save path and file name.
        File file = createFile(fileName, fileType);

        String path = file.getPath();
        try {
            FileOutputStream fos = new FileOutputStream(path, true);
            // fileData is Base64 text and is decoded before writing. Appending adds to any
            // existing content.
            fos.write(Base64.decode(fileData, Base64.DEFAULT));
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save file.
     *
     * @param fileData
     * @param fileType
     * @param fileName
     * @param context
     */
    public static void setFileData(byte[] fileData, String fileType, String fileName, Context context){
        File file = saveFile(fileName, fileType);

        // createFile has already created the directories by this point, even when storage turns
        // out not to be writable.
        if(!isExternalStorageWritable()){
            // The storage is not recognized.
            return;
        }

        //directory
        file.getParentFile().mkdirs();

        String path = file.getPath();
        try {
            FileOutputStream fos = new FileOutputStream(path, true);
            fos.write(Base64.decode(fileData, Base64.DEFAULT));
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Where setFileData saves a file of that name and type.
     */
    private static File saveFile(String fileName, String fileType){
        File file = null;

        // image
        if(imageCheck(fileName)){
            // The checks are not exclusive, and a later match overrides an earlier one.
            // "a.png.mp4" ends up in Movies.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        }
        // voice
        if(voiceCheck(fileName)){
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), fileName);
        }
        // movie
        if(movieCheck(fileName)){
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName);
        }

        // Create the save path and file name.
        if(file == null) {
            // Names matching no media type go under CalrarelOffice/<fileType>.
            file = createFile(fileName, fileType);
        }
        return file;
    }

    /**
     * Movie type check
     *
     * @param fileName
     * @return true:One of the following formats .mov .mp4 .m4v
     */
    public static boolean movieCheck(String fileName){
        // This is a case-sensitive substring test, not a suffix test. "movie_notes.txt" matches
        // because it contains "mov", while "CLIP.MOV" does not.
        if(fileName.indexOf("mov") != -1            // QuickTime File Format
                || fileName.indexOf("mp4") != -1    // MPEG-4 Part 14
                || fileName.indexOf("m4v") != -1    // for videos - codec H.264 or MPEG-4, for sound - AAC
                ) {
            return true;
        }
        return false;
    }

    /**
     * Voice type check
     *
     * @param fileName
     * @return true:One of the following formats .wav .mp3
     */
    public static boolean voiceCheck(String fileName){
        // This is a case-sensitive substring match anywhere in the name.
        if(fileName.indexOf("wav") != -1        // Waveform Audio File Format
                || fileName.indexOf("mp3") != -1  // MPEG-1 Audio Layer 3
                ){
            return true;
        }
        return false;
    }

    /**
     * Image type check
     *
     * @param fileName
     * @return true:One of the following formats.png .jpg .gif .bmp
     */
    public static boolean imageCheck(String fileName){
        // This is a case-sensitive substring match anywhere in the name.
        if(fileName.indexOf("png") != -1
                || fileName.indexOf("jpg") != -1
                || fileName.indexOf("gif") != -1
                || fileName.indexOf("bmp") != -1
                ){
            return true;
        }
        return false;
    }

    /**
     * Create files
     *
     * @param fileName
     * @param folder
     * @return  Created File class
     */
    public static File createFile(String fileName, String folder){
        File file = null;
        // The result is <external storage>/CalrarelOffice/<folder>/<fileName>. Only directories
        // are created here, never the file, and mkdirs results are ignored.
        File fileRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();
        File fileApplication = new File(fileRoot, "CalrarelOffice");
        if(!fileApplication.exists()){
            // directory
            fileApplication.mkdirs();
        }

        File subfile = new File(fileApplication.getPath(), folder);
        if(!subfile.exists()){
            // directory
            subfile.mkdirs();
        }
        file = new File(subfile.getPath(), fileName);
        return file;
    }

    /**
     * Checks if external storage is available for read and write
     *
     * @return true:available/false:not available
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Unlike isExternalStorageWritable, this also accepts read-only media.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Reads back a file that setFileData saved under that name and type, its data as Base64 text.
     *
     * @return null when there is no such file
     */
    public static FileData getFileData(String fileName, String fileType) {
        FileData fileData = null;
        File file = saveFile(fileName, fileType);
        if(file.isFile()){
            try {
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream dis = new DataInputStream(new FileInputStream(file));
                dis.readFully(bytes);
                dis.close();

                Date modified = new Date(file.lastModified());
                fileData = new FileData();
                fileData.setData(Base64.encodeToString(bytes, Base64.NO_WRAP));
                fileData.setName(file.getName());
                fileData.setSize(String.valueOf(bytes.length));
                fileData.setDate(new SimpleDateFormat("yyyy/MM/dd").format(modified));
                fileData.setTime(new SimpleDateFormat("HH:mm:ss").format(modified));
            } catch (IOException e) {
                e.printStackTrace();
                fileData = null;
            }
        }
        return fileData;
    }


}
