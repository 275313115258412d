/*
 * Runs one subject and update check for an UpdateChecker and saves any pictures the response
 * lists. It holds the lock of the checker's worker object for the whole run, and it compares the
 * current thread to that worker at several points, so a task whose thread is no longer the worker
 * stops at its next check. On a response it may record today's date, pass the server's user id to
 * ApiUrls and queue an update prompt. For error code 0 it downloads each picture with a 30-second
 * timer that closes the connection if the download stalls, writing each file under the background
 * image path.
 */
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class SyncTask implements Runnable
{
    /**
     * Package-visible so TimeoutTask4 can reach this checker's connector.
     */
    final UpdateChecker owner;
    /**
     * When true, a successful response does not record the check date.
     */
    private final boolean skipDateSave;
    
    SyncTask(UpdateChecker updateChecker, boolean noDate)
    {
        owner = updateChecker;
        skipDateSave = noDate;
    }
    
    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        synchronized(UpdateChecker.getWorker(owner))
        {
            // A thread that is no longer the checker's worker skips all the work and just leaves
            // the lock.
            if(currentThread == UpdateChecker.getWorker(owner))
            {
                AdResponse answer = UpdateChecker.fetchSubjectFor(owner);
                
                if(answer != null) 
                {
                    if(!skipDateSave)
                    {
                        TimeZone zone = TimeZone.getDefault();
                        Calendar calendar = Calendar.getInstance(zone);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        // Calendar.MONTH counts from 0 for January, and the value is stored as it
                        // is.
                        int date = calendar.get(Calendar.DATE);
                        
                        RecordStores.saveAutoUpdateCheckDate(year, month, date);
                    }
                    
                    // setIdUser keeps only the first value, so later responses cannot change the
                    // id.
                    ApiUrls.setIdUser(answer.getUserId());
                    
                    // updatePromptShown limits the prompt to once per run. Types 1 and 2 both
                    // queue notice preset 17, but only type 2 sets updateRequired.
                    if(answer.getUpdateUrl() != null && !GlobalState.updatePromptShown)
                    {//显示返回的标题信息。
                        if(answer.getUpdateType() == 1)
                        {
                            GlobalState.updateUrl = answer.getUpdateUrl();
                            GlobalState.updatePromptShown = true;
                            GlobalState.noticeQueue.addPreset(17);
                        }
                        else if(answer.getUpdateType() == 2)
                        {//显示后不再继续处理。
                            GlobalState.updateRequired = true;
                            GlobalState.updateUrl = answer.getUpdateUrl();
                            GlobalState.updatePromptShown = true;
                            GlobalState.noticeQueue.addPreset(17);
                        }
                        
                        // Once updateRequired is set, by this response or an earlier one, no
                        // pictures are downloaded.
                        if(GlobalState.updateRequired) return;
                    }
                    
                    switch (answer.getErrorCode())
                    {
                        case 0: // 0:下载文件。
                            String urlPrefix = null;
                            int dotIndex = -1;
                            int entryCount = answer.getPictureCount();
                            
                            for(int i = 0; i<entryCount; i++)
                            {
                                // The previous picture's timer is cancelled so that only one
                                // timeout is pending at a time.
                                if(UpdateChecker.getTimer(owner) != null)
                                {
                                    UpdateChecker.getTimer(owner).cancel();
                                    UpdateChecker.setTimer(owner, null);
                                }
                                
                                KeyValue picture = answer.getPicture(i);
                                
                                if(picture.key == null) continue;
                                try
                                {
                                    // Only the base name between the last slash and the last dot
                                    // is URL-encoded; the path and extension stay as sent. A key
                                    // with no dot makes substring throw, and the catch below ends
                                    // the task.
                                    urlPrefix = picture.key.substring(0, picture.key.lastIndexOf('/') + 1);
                                    
                                    int slashIndex = picture.key.lastIndexOf('/');
                                    dotIndex = picture.key.lastIndexOf('.');
                                    
                                    String baseName = picture.key.substring(slashIndex + 1, dotIndex);
                                    String suffix = picture.key.substring(dotIndex);
                                    
                                    picture.key = new StringBuffer().append(urlPrefix)
                                                     .append(UrlEncoder.encode(baseName, "UTF-8"))
                                                     .append(suffix)
                                                     .toString();
                                    
                                    TimeoutTask4 timeoutTask4 = new TimeoutTask4(this);
                                    UpdateChecker.setTimer(owner, new Timer());
                                    // If the download has not returned after 30 seconds, the timer
                                    // closes the connector so the blocked call comes back.
                                    UpdateChecker.getTimer(owner).schedule(timeoutTask4, 30000L);
                                    
                                    // Checked again after scheduling, so a replaced worker does
                                    // not start a new download.
                                    if(currentThread != UpdateChecker.getWorker(owner))
                                        return;
                                    
                                    UpdateChecker.getConnector(owner).download(picture.key, GlobalState.accessPoint); // 下载文件。
                                    byte[] data;
                                    
                                    if(currentThread == UpdateChecker.getWorker(owner))
                                    {
                                        if(UpdateChecker.getConnector(owner).isLoaded())
                                        {
                                            data = UpdateChecker.getConnector(owner).getData();
                                            
                                            // The file name uses the raw base name, not the
                                            // encoded key. It is kept as it is when
                                            // unicodeFileNames is set and converted through
                                            // CommonUtils.toCodeString otherwise.
                                            if(GlobalState.unicodeFileNames)
                                                UpdateChecker.setImagePath(owner, new StringBuffer().append(GlobalState.storageRoot)
                                                                  .append(GlobalState.backgroundImagePath)
                                                                  .append(baseName)
                                                                  .append(suffix)
                                                                  .toString());
                                            else
                                                UpdateChecker.setImagePath(owner, new StringBuffer().append(GlobalState.storageRoot)
                                                                      .append(GlobalState.backgroundImagePath)
                                                                      .append(CommonUtils.toCodeString(baseName))
                                                                      .append(suffix)
                                                                      .toString());
                                            
                                            new FileUtil();
                                            FileUtil.writeFile(UpdateChecker.getImagePath(owner), data);
                                            
                                            // The connector's data is cleared before the next
                                            // picture is fetched.
                                            UpdateChecker.getConnector(owner).clear();
                                        }
                                    }
                                    else
                                        return;
                                }
                                catch(NullPointerException e)
                                {
                                    // Any failure ends the whole task, so the remaining pictures
                                    // are skipped.
                                    return;
                                }
                                catch(Exception e)
                                {
                                    return;
                                }
                            }
                            break;
                    }
                }
                return;
            }
        }
    }
}
