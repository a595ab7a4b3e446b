/*
 * Creates and extracts flat zip archives. The two-argument constructor fixes the source paths and
 * output path for zip; the no-argument one is for unzip, which takes its paths per call. Entries
 * are stored by file name only. Both methods print the exception and return false on failure.
 */
package rabbitfoot.audiodiary.free.backup;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {
    private String[] files;
    private String outputPath;
    public ZipArchiver(){
    }

    public ZipArchiver(String[] entries , String output_path){
        files = entries;
        outputPath = output_path;
    }

    /**
     * Entry names are joined to destDirectory by plain concatenation, so destDirectory must end
     * with a separator, as BackupManager's temp folder does.
     */
    public boolean unzip(String zipFilePath, String destDirectory)  {
        try (FileInputStream fileInputStream = new FileInputStream(zipFilePath);
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream))) {
            ZipEntry zipEntry = null;
            int count;
            byte buff[] = new byte[1024];
            // The trailing separator makes the prefix check match whole folder names only, so
            // /tmp/a/ does not accept /tmp/ab/x.
            String destCanonical = new File(destDirectory).getCanonicalPath() + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null){
                String filename = zipEntry.getName() ;

                // skip entries that would be written outside the destination directory
                if (!new File(destDirectory + filename).getCanonicalPath().startsWith(destCanonical)){
                    zipInputStream.closeEntry();
                    continue;
                }

                // Directory entries are only created. File entries expect their parent folder to
                // exist already, which holds for the flat archives zip writes.
                if (zipEntry.isDirectory()){
                    File file = new File(destDirectory + filename);
                    file.mkdirs() ;
                    continue;
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(destDirectory + filename)) {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((count = zipInputStream.read(buff)) != -1){
                        fileOutputStream.write(buff,0,count);
                    }
                }
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false ;
        }
        return true ;
    }

    /** Returns false when a file could not be read or the archive written. */
    public boolean zip(){
        // try-with-resources closes the ZipOutputStream, which writes the archive's closing
        // directory. Without that close the zip would be incomplete.
        try (FileOutputStream dest = new FileOutputStream(outputPath);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            BufferedInputStream origin = null;
            byte data[] = new byte[2048];

            for(int i = 0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);
                // A missing or unreadable source ends the whole archive with false, leaving a
                // partial output file on disk.
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 2048);

                // Entries are named by the text after the last '/'. Two sources with the same file
                // name in different folders give duplicate names, and putNextEntry throws
                // ZipException on the second.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);

                }
                origin.close();
            }

        } catch(Exception e) {
            e.printStackTrace();
            return false ;
        }
        return true ;
    }

}
