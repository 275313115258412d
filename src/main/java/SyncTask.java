import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class SyncTask implements Runnable
{
    final UpdateChecker owner;
    private final boolean resetDate;
    
    SyncTask(UpdateChecker updateChecker, boolean noDate)
    {
        owner = updateChecker;
        resetDate = noDate;
    }
    
    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        synchronized(UpdateChecker.getWorker(owner))
        {
            if(currentThread == UpdateChecker.getWorker(owner))
            {
                AdResponse AdResponser = UpdateChecker.fetchUpdateFor(owner);
                
                if(AdResponser != null) 
                {
                    if(!resetDate)
                    {
                        TimeZone timer = TimeZone.getDefault();
                        Calendar calendar = Calendar.getInstance(timer);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int date = calendar.get(Calendar.DATE);
                        
                        RecordStores.saveAutoUpdateCheckDate(year, month, date);
                    }
                    
                    ApiUrls.setIdUser(AdResponser.getUrl());
                    
                    if(AdResponser.getTitle() != null && !GlobalState.updatePromptShown)
                    {//显示返回的标题信息。
                        if(AdResponser.getPosition() == 1)
                        {
                            GlobalState.updateUrl = AdResponser.getTitle();
                            GlobalState.updatePromptShown = true;
                            GlobalState.noticeQueue.addPreset(17);
                        }
                        else if(AdResponser.getPosition() == 2)
                        {//显示后不再继续处理。
                            GlobalState.updateRequired = true;
                            GlobalState.updateUrl = AdResponser.getTitle();
                            GlobalState.updatePromptShown = true;
                            GlobalState.noticeQueue.addPreset(17);
                        }
                        
                        if(GlobalState.updateRequired) return;
                    }
                    
                    switch (AdResponser.getCount())
                    {
                        case 0: // 0:下载文件。
                            String realPath = null;
                            int lastIndex = -1;
                            int entryCount = AdResponser.getEntryCount();
                            
                            for(int count = 0; count<entryCount; count++)
                            {
                                if(UpdateChecker.getTimer(owner) != null)
                                {
                                    UpdateChecker.getTimer(owner).cancel();
                                    UpdateChecker.setTimer(owner, (Timer)null);
                                }
                                
                                KeyValue keyValue = AdResponser.getEntry(count);
                                
                                if(keyValue.key == null) continue;
                                try
                                {
                                    realPath = keyValue.key.substring(0, keyValue.key.lastIndexOf('/') + 1);
                                    
                                    int index = keyValue.key.lastIndexOf('/');
                                    lastIndex = keyValue.key.lastIndexOf('.');
                                    
                                    String baseName = keyValue.key.substring(index + 1, lastIndex);
                                    String suffix = keyValue.key.substring(lastIndex);
                                    
                                    keyValue.key = new StringBuffer().append(realPath)
                                                     .append(UrlEncoder.encode(baseName, "UTF-8"))
                                                     .append(suffix)
                                                     .toString();
                                    
                                    TimeoutTask4 timeoutTask4 = new TimeoutTask4(this);
                                    UpdateChecker.setTimer(owner, new Timer());
                                    UpdateChecker.getTimer(owner).schedule(timeoutTask4, 30000L);
                                    
                                    if(currentThread != UpdateChecker.getWorker(owner))
                                        return;
                                    
                                    UpdateChecker.getConnector(owner).download(keyValue.key, GlobalState.accessPoint); // 下载文件。
                                    byte[] data;
                                    
                                    if(currentThread == UpdateChecker.getWorker(owner))
                                    {
                                        if(UpdateChecker.getConnector(owner).isLoaded())
                                        {
                                            data = UpdateChecker.getConnector(owner).getData();
                                            
                                            if(GlobalState.unicodeFileNames)
                                                UpdateChecker.setLastDate(owner, new StringBuffer().append(GlobalState.storageRoot)
                                                                  .append(GlobalState.backgroundImagePath)
                                                                  .append(baseName)
                                                                  .append(suffix)
                                                                  .toString());
                                            else
                                                UpdateChecker.setLastDate(owner, new StringBuffer().append(GlobalState.storageRoot)
                                                                      .append(GlobalState.backgroundImagePath)
                                                                      .append(CommonUtils.toCodeString(baseName))
                                                                      .append(suffix)
                                                                      .toString());
                                            
                                            new FileUtil();
                                            FileUtil.writeFile(UpdateChecker.getLastDate(owner), data);
                                            
                                            UpdateChecker.getConnector(owner).clear();
                                        }
                                    }
                                    else
                                        return;
                                }
                                catch(NullPointerException e)
                                {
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
