package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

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
        File file = null;

        //Create the save path and file name.
        file = createFile(fileName, fileType);

        String path = file.getPath();
        try {
            FileOutputStream fos = context.openFileOutput(path, Context.MODE_APPEND | Context.MODE_PRIVATE);
            // fileData is Base64 text and is decoded before writing. MODE_APPEND adds to any
            // existing content.
            fos.write(Base64.decode(fileData, Base64.DEFAULT));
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

        // createFile has already created the directories by this point, even when storage turns
        // out not to be writable.
        if(!isExternalStorageWritable()){
            // The storage is not recognized.
            return;
        }

        //directory
        file.mkdirs();

        String path = file.getPath();
        try {
            FileOutputStream fos = context.openFileOutput(path, Context.MODE_APPEND | Context.MODE_PRIVATE);
            fos.write(Base64.decode(fileData, Base64.DEFAULT));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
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
        File fileAplication = new File(fileRoot, "CalrarelOffice");
        if(!fileAplication.exists()){
            // directory
            fileAplication.mkdirs();
        }

        File subfile = new File(fileAplication.getPath(), folder);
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


    public static FileData getFileData(String fileName, String fileType) {
        FileData fileData = null;

        return fileData;
    }


}
