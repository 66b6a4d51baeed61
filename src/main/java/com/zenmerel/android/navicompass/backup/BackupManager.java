package com.zenmerel.android.navicompass.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.dialog.ImportProgressDialog;
import com.zenmerel.android.navicompass.dialog.RestoreProgressDialog;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppState;
import com.zenmerel.android.navicompass.helpers.StorageUtils;
import com.zenmerel.android.navicompass.helpers.TimeUtils;
import com.zenmerel.android.navicompass.map.MapActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
 * Handles backup and restoring operations
 */
public final class BackupManager
{
  public static String backupPath;

  /**
   * Opens a file picker to select the required archive file for backup
   *
   * @param context Context of the map activity
   */
  public static void openFilePicker(Context context)
  {
    File backupDir = StorageUtils.getBackupDir();
    Uri outUri;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
    {
      outUri = Uri.fromFile(backupDir);
    }
    else
    {
      String authority = context.getResources().getString(R.string.file_provider_authority);
      outUri = FileProvider.getUriForFile(context, authority, backupDir);
    }
    intent.setDataAndType(outUri, "*/*");
    MapActivity activity = (MapActivity) context;
    // Request code 2 has to match the one MapActivity checks in onActivityResult, and the context
    // has to be a MapActivity.
    activity.startActivityForResult(intent, 2);
  }

  /**
   * Restores the application data from a backup file
   */
  public final static class RestoreTask extends AsyncTask<Void, Integer, Boolean>
  {
    /** Callback interface to notify the Activity when finishing */
    private RestoreCallback callback;
    /** Application context */
    private WeakReference<Context> contextRef;
    /** Uri of the selected backup archive file */
    private Uri archiveUri;
    /** Total of found backed up files */
    private int totalEntries;
    /** Custom dialog listener that communicates between task and progress dialog */
    private ImportProgressDialog listener;
    /** Count of currently achieved files */
    private int progressCount;

    public RestoreTask(Context context, Uri archiveUri, ImportProgressDialog listener)
    {
      bindReferences(context, listener);
      this.archiveUri = archiveUri;
    }

    /**
     * The context is held weakly so a destroyed Activity can be collected; rebind attaches the
     * task to the new Activity after a configuration change.
     */
    private void bindReferences(Context context, ImportProgressDialog listener)
    {
      this.contextRef = new WeakReference<Context>(context);
      this.listener = listener;
      this.callback = (RestoreCallback) context;
    }

    /**
     * Restores the application data from a backup file
     *
     * @return True if restoring finished successfully. False otherwise
     */
    private boolean restoreFromArchive()
    {
      boolean fileSystemUpdated = false;
      FileInputStream inputStream = null;
      FileOutputStream outputStream = null;
      ZipInputStream zipInputStream = null;
      try
      {
        // Get input stream of the selected file
        ContentResolver contentResolver = contextRef.get().getContentResolver();
        // The cast assumes the resolver hands back a file stream; any other stream type throws
        // here and the restore returns false.
        inputStream = (FileInputStream) contentResolver.openInputStream(archiveUri);
        zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));

        // Extract each entry of the archive
        String targetLocation;
        ZipEntry ze;
        int len;
        byte[] buffer = new byte[1024];
        while ((ze = zipInputStream.getNextEntry()) != null)
        {
          // Check the signature that the resource belongs to the backup
          byte[] extra = ze.getExtra();
          String key = new String(extra, StandardCharsets.UTF_8);
          // Entries are accepted only when their extra field, read as UTF-8, equals the same key
          // that zipFile writes; the first mismatch stops the restore and returns false, leaving
          // entries already written in place.
          boolean isLegitResource = key.equals("000-2658-9662-6516-5");
          if (!isLegitResource)
            return false;

          // Extract the target location and store the entry to the external storage
          targetLocation = ze.getName();
          // In the paid version, map paths of the free version
          if (AppState.state == 2 && targetLocation.contains("free"))
            targetLocation = replaceFreeWithPro(targetLocation);

          // Only locations that a backup is taken from can be restored
          if (!isRestoreLocation(new File(targetLocation)))
            return false;

          // Entry names are written by zipFile as parent plus "/" plus name, so a "/" is expected;
          // a name without one throws here and the catch returns false.
          String directoryPath = targetLocation.substring(0, targetLocation.lastIndexOf("/"));
          File directory = new File(directoryPath);
          if (!directory.exists())
          {
            directory.mkdirs();
          }

          File entry = new File(targetLocation);
          outputStream = new FileOutputStream(entry);
          // The inner read returns -1 at the end of the current entry, not the whole archive, so
          // each file gets only its own bytes.
          while ((len = zipInputStream.read(buffer)) != -1)
          {
            outputStream.write(buffer, 0, len);
          }

          outputStream.close();
          zipInputStream.closeEntry();
          fileSystemUpdated = true;

          StorageUtils.scanMediaFile(contextRef.get(), targetLocation);
          reportProgress();
        }

        zipInputStream.close();
      }
      catch (Exception e)
      {
        return false;
      }
      finally
      {
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
          }
        }

        if (outputStream != null)
        {
          try
          {
            outputStream.close();
          }
          catch (IOException e)
          {
          }
        }

        if (zipInputStream != null)
        {
          try
          {
            zipInputStream.close();
          }
          catch (IOException e)
          {
          }
        }
      }

      // An archive with no entries returns false even though no error happened.
      return fileSystemUpdated;
    }

    /**
     * Checks whether a restored file lies within the database or pictures directory
     *
     * @param target File to be restored
     * @return True if the file lies within one of the backed up directories
     */
    private boolean isRestoreLocation(File target) throws IOException
    {
      String targetPath = target.getCanonicalPath();
      File databaseDir = new File(DatabaseHelper.getInstance(contextRef.get()).getDatabaseDirectory());
      File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      return isWithin(targetPath, databaseDir) || isWithin(targetPath, picturesDir);
    }

    private static boolean isWithin(String targetPath, File baseDir) throws IOException
    {
      String basePath = baseDir.getCanonicalPath();
      // The trailing separator keeps a sibling such as "Pictures2" from matching a base of
      // "Pictures".
      return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Increments progress count and updates the progress bar
     */
    private void reportProgress()
    {
      progressCount++;

      // Notify with async task
      publishProgress();
    }

    /**
     * Rebinds context and callback reference
     *
     * @param context Activity context
     */
    public void rebind(Context context, ImportProgressDialog listener)
    {
      bindReferences(context, listener);
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();

      // Count the total files for the progress
      countEntries();
      // Counting opens the archive a second time on the UI thread, before doInBackground runs; on
      // failure totalEntries stays at the count reached so far.
      listener.setTotalFiles(totalEntries);
    }

    /**
     * Releases any previously allocated resource
     */
    public void release()
    {
      contextRef = null;
      listener = null;
      callback = null;
    }

    /**
     * Counts the total entries in the archive file
     */
    private void countEntries()
    {
      ZipInputStream zipInputStream = null;
      FileInputStream inputStream = null;
      try
      {
        ContentResolver contentResolver = contextRef.get().getContentResolver();
        inputStream = (FileInputStream) contentResolver.openInputStream(archiveUri);
        zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));

        while (zipInputStream.getNextEntry() != null)
        {
          totalEntries++;
          zipInputStream.closeEntry();
        }
      }
      catch (Exception e)
      {
      }
      finally
      {
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
          }
        }

        if (zipInputStream != null)
        {
          try
          {
            zipInputStream.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
      // Short delay before restoring
      try
      {
        Thread.sleep(800);
      }
      catch (InterruptedException e)
      {
        // A null result, not false, is passed to onPostExecute when the sleep is interrupted.
        return null;
      }

      // Restore the application state from the selected archive file
      boolean result = restoreFromArchive();

      try
      {
        // Short delay after restoring
        Thread.sleep(800);
      }
      catch (InterruptedException e)
      {
        return null;
      }

      return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
      super.onProgressUpdate(values);
      if (listener == null)
      {
        return;
      }

      listener.updateProgress(progressCount, totalEntries);
      try
      {
        // Short pause between progress updates
        Thread.sleep(20);
      }
      catch (InterruptedException e)
      {
      }
    }

    @Override
    protected void onPostExecute(Boolean done)
    {
      super.onPostExecute(done);
      // The Activity has to implement RestoreCallback, since bindReferences casts the context to
      // it; a release() before this point leaves callback null here.
      callback.onRestoreFinished(done);
      callback = null;
      contextRef = null;
    }

    /**
     * Replace the word 'free' with 'pro'
     *
     * @param path Path to string to be replaced
     */
    private String replaceFreeWithPro(String path)
    {
      return path.replace("free", "pro");
    }
  }

  /**
   * Makes backup of the target application data into a compressed achieve file
   */
  public static final class BackupTask extends AsyncTask<Void, Integer, Boolean>
  {
    /** Callback interface to notify the Activity when finishing */
    private BackupCallback callback;
    /** Application context */
    private WeakReference<Context> contextRef;
    /** Total files to be backed up */
    private int totalFiles;
    /** Custom dialog listener that communicates between task and progress dialog */
    private RestoreProgressDialog listener;
    /** Count of currently achieved files */
    private int progressCount;

    public BackupTask(Context context, RestoreProgressDialog listener)
    {
      bindReferences(context, listener);
    }

    private void bindReferences(Context context, RestoreProgressDialog listener)
    {
      this.contextRef = new WeakReference<Context>(context);
      this.listener = listener;
      this.callback = (BackupCallback) context;
    }

    /**
     * Increments progress count and updates the progress bar
     */
    private void reportProgress()
    {
      progressCount++;

      // Notify with async task
      publishProgress();
    }

    /**
     * Rebinds context and callback reference
     *
     * @param context Activity context
     */
    public void rebind(Context context, RestoreProgressDialog listener)
    {
      bindReferences(context, listener);
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      // No file of this backup yet, so a cancel does not delete the previous backup
      backupPath = null;

      // Count the total files for the progress
      countFiles();
      listener.setTotalFiles(totalFiles);
    }

    /**
     * Releases any previously allocated resource
     */
    public void release()
    {
      contextRef = null;
      listener = null;
      callback = null;
    }

    /**
     * Counts the total files to be backed up
     */
    private void countFiles()
    {
      // Paths required for counting
      String databasePath = DatabaseHelper.getInstance(contextRef.get()).getDatabaseDirectory();
      String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" +
              "navicompassfree";

      // Reset total files
      totalFiles = 0;
      File databaseFile = new File(databasePath);
      if (!databaseFile.exists())
      {
        return;
      }

      // The database path is counted as one file, matching the single zipPath call in
      // createBackupArchive.
      totalFiles++;
      
      // Count pictures in pictures' folder
      File picturesDir = new File(picturesPath);
      // A folder that cannot be listed gives null; the backup itself then fails
      if (!picturesDir.exists() || picturesDir.listFiles() == null)
      {
        return;
      }

      // Only one level of subfolders is counted, while zipDirectory recurses through every level,
      // so deeper files can push progress past the total.
      for (File f : picturesDir.listFiles())
      {
        if (f.isDirectory())
        {
          for (File subFile : f.listFiles())
          {
            if (subFile.isDirectory())
            {
              continue;
            }

            totalFiles++;
          }
        }
        else
        {
          totalFiles++;
        }
      }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
      // Short delay before the backup
      try
      {
        Thread.sleep(800);
      }
      catch (InterruptedException e)
      {
        return null;
      }

      // Create an archive file from the entire application data
      boolean done = createBackupArchive(contextRef.get());

      try
      {
        // Short delay after the backup
        Thread.sleep(800);
      }
      catch (InterruptedException e)
      {
        return null;
      }

      return done;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
      super.onProgressUpdate(values);
      if (listener == null)
      {
        return;
      }

      listener.updateProgress(progressCount, totalFiles);
      try
      {
        // Short pause between progress updates
        Thread.sleep(20);
      }
      catch (InterruptedException e)
      {
      }
    }

    @Override
    protected void onPostExecute(Boolean done)
    {
      super.onPostExecute(done);
      callback.onBackupFinished(done);
      callback = null;
      contextRef = null;
    }

    /**
     * Initializes the backup archive file operation which creates a file in the external storage
     *
     * @return Boolean value if backup archive is successfully created. False otherwise
     */
    private boolean createBackupArchive(Context context)
    {
      // Get the backup folder
      String folderPath = StorageUtils.getBackupDir().getAbsolutePath();
      // The timestamp makes names unique per second, e.g. backup_310124_153005.7zip; the file is
      // written as a plain zip whatever the extension.
      String fileName = "backup_" + TimeUtils.formatDate(System.currentTimeMillis(), "ddMMyy_HHmmss") + ".7zip";
      // Stored statically so other classes can read the last archive path after the task finishes.
      backupPath = folderPath + "/" + fileName;
      File backupFile = new File(backupPath);
      // The directory string is joined to the file name with no separator, so it has to end with
      // one already.
      String databasePath = DatabaseHelper.getInstance(contextRef.get()).getDatabaseDirectory() + "navicompass_database";
      String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" +
              "navicompassfree";

      try (FileOutputStream outputStream = new FileOutputStream(backupFile);
           ZipOutputStream zipOut = new ZipOutputStream(outputStream))
      {
        zipPath(databasePath, zipOut);
        zipDirectoryPath(picturesPath, zipOut);
        zipOut.flush();

        // Scan media file just when created to update folder in UI
        StorageUtils.scanMediaFile(context, backupPath);
        return true;
      }
      catch (Exception e)
      {
      }

      // Reached only when an exception escaped the try; a partly written archive is deleted so no
      // broken backup stays behind.
      if (backupFile.exists())
      {
        backupFile.delete();
      }
      
      return false;
    }

    /**
     * Zips a directory by given path
     *
     * @param directoryPath Target path to be zipped
     * @param zipOut ZipOutputStream to direct the zip to
     */
    private void zipDirectoryPath(String directoryPath, ZipOutputStream zipOut) throws IOException
    {
      File directory = new File(directoryPath);
      if (!directory.exists())
      {
        return;
      }

      for (File f : directory.listFiles())
      {
        if (f.isDirectory())
        {
          zipDirectory(f, zipOut);
        }
        else
        {
          zipFile(f, zipOut);
        }
      }
    }

    /**
     * Recursively zipping all the entries in the target
     * directory
     *
     * @param dirFile Target directory to be zipped
     * @param zipOut ZipOutputStream to direct the zip to
     */
    private void zipDirectory(File dirFile, ZipOutputStream zipOut) throws IOException
    {
      for (File f : dirFile.listFiles())
      {
        if (f.isDirectory())
        {
          zipDirectory(f, zipOut);
        }
        else
        {
          zipFile(f, zipOut);
        }
      }
    }

    /**
     * Zips a path
     *
     * @param path Target path to be zipped
     * @param zipOut ZipOutputStream to direct the zip to
     */
    private void zipPath(String path, ZipOutputStream zipOut) throws IOException
    {
      zipFile(new File(path), zipOut);
    }

    /**
     * Zips any file and adds it to the archive file
     *
     * @param file Target file to be zipped
     * @param zipOut ZipOutputStream to direct the zip to
     */
    private void zipFile(File file, ZipOutputStream zipOut) throws IOException
    {
      FileInputStream inputStream = null;
      try
      {
        // Get input stream from the file that will be added to the archive file
        inputStream = new FileInputStream(file);
        // The full absolute path is stored as the entry name, and restore writes each entry back
        // to that same path.
        ZipEntry zipEntry = new ZipEntry(file.getParent() + "/" + file.getName());

        // Add a signature to each entry so each entry can be later identified as a legit resource from the app
        String key = "000-2658-9662-6516-5";
        zipEntry.setExtra(key.getBytes(StandardCharsets.UTF_8));
        zipOut.putNextEntry(zipEntry);

        // Write file data and close input stream and zip entry
        byte[] bytes = new byte[1024];
        int length;
        while((length = inputStream.read(bytes)) > 0)
        {
          zipOut.write(bytes, 0, length);
        }

        zipOut.closeEntry();
        reportProgress();
      }
      finally
      {
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }
  }

  public interface RestoreCallback
  {
    void onRestoreFinished(boolean isDataRestored);
    void onRestoreReset();
  }

  public interface BackupCallback
  {
    void onBackupCanceled();
    void onBackupFinished(boolean isBackedUp);
  }
}
