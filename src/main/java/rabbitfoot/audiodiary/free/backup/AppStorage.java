/*
 * Static file helpers for the backup feature: copying a file between folders, locating the app's
 * external files folder and the shared backup folder, creating a file and writing lines to it.
 * relinkAudioFiles ties these to the database. For each entry getEntriesMatching returns for the
 * backup folder, it copies the audio into the app folder, saves the entry with the new path and
 * deletes the old row, reporting each step as text to a ProgressListener. Failures are counted and
 * logged, not thrown; callers see them only through boolean or null results.
 */
package rabbitfoot.audiodiary.free.backup;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.ArrayList;

import rabbitfoot.audiodiary.free.DiaryDatabase;
import rabbitfoot.audiodiary.free.DiaryEntry;

public class AppStorage {
    /**
     * Creates dest and any missing parents, then copies in 1 KB chunks. It returns true only if
     * the whole copy finished, and false if the source is missing or any read or write fails. A
     * failed mkdirs surfaces as the FileNotFoundException when the output is opened.
     */
    public static boolean copyFile(String src,String oldFileName,String dest,String newFileName){
        try {
            File dir = new File (dest);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            // try-with-resources closes both streams even when the copy throws.
            try (InputStream in = new FileInputStream(src+"/"+oldFileName);        //From file
                 OutputStream out = new FileOutputStream(dest+"/"+newFileName)) {     //To file

                // We use a buffer for the copying
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1){
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
            }
            return true ;
        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return false ;
    }

    public static File getAppFilesDir(Context context) {
        // The app-specific external files folder. Android may return null when that storage is not
        // available.
        return context.getExternalFilesDir(null) ;
    }

    public static String getBackupDirectory(){
        // A fixed hidden folder under the external storage root, ending in a slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.AudioDiary" + "/" ;
    }

    public static boolean relinkAudioFiles(Context context,DiaryDatabase databaseHelper, ProgressListener listener){
        String srcAppFolder = AppStorage.getBackupDirectory();

        File destAppFolderF = AppStorage.getAppFilesDir(context);
        String destAppFolder = destAppFolderF.getAbsolutePath();

        ArrayList<DiaryEntry> entries =  databaseHelper.getEntriesMatching(srcAppFolder);
        int len = entries.size();
        boolean success = true ;
        int failed=0;
        int completed =0;
        int place =0;
        for (DiaryEntry entry:entries){
            // Counted from 1, so the first message reads (1/len).
            place ++ ;
            listener.onProgress("Updating " + entry.getTitle() + " ("+place+"/"+len+")");
            String fullFileName = entry.getFileName();
            // Keeps only the text after the last '/', so /a/b/.123.amr gives .123.amr. A path with
            // no '/' gives index -1 + 1 = 0, so the whole string is kept.
            String audioFileToCheck = fullFileName.substring(fullFileName.lastIndexOf("/")+1) ;
            if (AppStorage.copyFile(srcAppFolder,audioFileToCheck,destAppFolder,audioFileToCheck)){
                // Built from the File's own path string, so it names the same place as
                // destAppFolder + "/" + name.
                String newFileName = destAppFolderF + "/" + audioFileToCheck ;
                entry.setFileName(newFileName);
                int oldPkey = entry.getPkey();

                // The old key is deleted only after saveEntry reports success, so a failed save
                // leaves the old row as it was. The copied audio file is not removed in that case.
                if (databaseHelper.saveEntry(entry)){
                    databaseHelper.deleteEntry(oldPkey);
                    completed ++ ;
                }else {
                    failed++ ;
                    success = false ;
                    listener.onProgress("Failed "+entry.getTitle() + " ("+place+"/"+len+")"+"\nSuccess : "+completed+"\nFailed : "+failed);
                }
            } else {
                failed++ ;
                listener.onProgress("Failed "+entry.getTitle() + " ("+place+"/"+len+")"+"\nSuccess : "+completed+"\nFailed : "+failed);
                success = false ;
            }
        }
        // False if at least one entry failed. With no matching entries the loop never runs and the
        // result is true.
        return success ;
    }

    public static File createFile(String filepath){
        File file = new File(filepath);
        try {
            // createNewFile returns false without throwing when the file already exists, so an
            // existing file is returned as is. Null comes back only on an IOException.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return  null ;
        }
        return file ;
    }

    public static boolean writeLines(AbstractList<String> lines, File file){
        try {
            // FileWriter truncates the file first. Every line, including the last, is followed by
            // a newline.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            int len = lines.size();
            for (int i=0;i<len;i++){
                bufferedWriter.write(lines.get(i) + "\n");
            }
            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false ;
        } catch (IOException e) {
            e.printStackTrace();
            return false ;
        }
        return true ;
    }

    public interface ProgressListener{
        public void onProgress(String message);
    }
}
