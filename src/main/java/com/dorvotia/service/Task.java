/*
 * Downloads one DownLoadInfo to external storage as a Runnable that DownloadManager hands to its
 * ThreadPool, and reports each progress or state change through
 * DownloadManager.updateDownloadList. Plain URLs are fetched in one request with a Range header so
 * that a partial file is resumed. URLs naming an m3u8 playlist are expanded by getM3u8Url into
 * segment URLs, which a one-thread executor appends in order to a single file. The shared info
 * object is both the progress record and the stop signal: other threads set its state to PAUSED,
 * and each read loop checks it after every read. I/O errors and non-success responses set state
 * ERROR.
 */
package com.dorvotia.service;

import android.os.Environment;
import android.util.Log;

import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.Download_State;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task implements Runnable {
    private int UPDATE_SIZE = 40960;
    private volatile int mWriteIdx = 0;
    private Queue<byte[]> mBuffers = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Shared with DownloadManager and the listeners; its state, written from other threads, is
     * what ends the read loops.
     */
    public DownLoadInfo info ;

    public Task(DownLoadInfo info){
        this.info = info ;
    }
	@Override
	public void run() {
		try {
		    long time = System.currentTimeMillis() ;
            // The directory is named after the app package under external storage, and the file
            // name comes from Md5GenUtils applied to info.url.
            String fileDir =  Environment.getExternalStorageDirectory()+"/"+DownloadManager.mcontext.getPackageName();
            String filePath = fileDir+"/"+Md5GenUtils.generator(info.url)+"."+Md5GenUtils.resolve(info.url);


            // Any URL containing .m3u8 or m3u8? takes the playlist branch; all others are fetched
            // as one file.
            if(!info.url.contains(".m3u8") && !info.url.contains("m3u8?")){
                URL url = new URL(info.url);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(60000);
                httpConn.setReadTimeout(60000);
                httpConn.setDoInput(true);
                // A missing file, or one whose size differs from the record, is fetched again from 0.
                if(new File(filePath).length() != info.currentBytes) info.currentBytes = 0;
                // Example: with 5000 bytes recorded, the header is bytes=5000-, which asks for the
                // rest of the file.
                String property = "bytes=" + info.currentBytes + "-";
                httpConn.setRequestProperty("Range", property);
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.3) Gecko/2008092510 Ubuntu/8.04 (hardy) Firefox/3.0.3");
                httpConn.setRequestProperty("Accept-Language", "en-us,en;q=0.7,zh-cn;q=0.3");
                httpConn.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
                httpConn.setRequestProperty("Keep-Alive", "300");
                httpConn.setRequestProperty("Connection", "keep-alive");
                httpConn.setRequestProperty("If-Modified-Since", "Fri, 02 Jan 2009 17:00:05 GMT");
                httpConn.setRequestProperty("If-None-Match", "\"1261d8-4290-df64d224\"");
                httpConn.setRequestProperty("Cache-Control", "max-age=0");
                httpConn.connect();

                Log.i("HU", "-Task==statue222=="+httpConn.getResponseCode()+"info.url"+info.url);

                // 200 means the server ignored Range and sends the whole file, so it is written
                // from 0 again.
                if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) info.currentBytes = 0;
                if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK || httpConn.getResponseCode()==HttpURLConnection.HTTP_PARTIAL){
                    InputStream is = httpConn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte buf[] = new byte[4096];
                    int read = 0;
                    int curLenth = 0 ;

                    // Body length of this response, or -1 when the server sends none; for a 206
                    // reply it covers only the requested range.
                    int totalBytes = httpConn.getContentLength();

                    info.downMsg = "马上开始下载";
                    File fpath = new File(filePath);
                    // Starts from the record and is replaced by the file's real size when the file
                    // exists.
                    int currentBytes = info.currentBytes;
                    try {
                        if(fpath.exists()) // 文件存在
                        {
                            FileInputStream fInput = new FileInputStream(filePath);
                            FileChannel fChannel = fInput.getChannel();
                            currentBytes =(int) fChannel.size();
                            fInput.close();

                            // Example: the file has 5000 bytes and the record says 5000, but the
                            // server answered 200, which reset the record to 0. Since 5000 differs
                            // from 0, the file is recreated empty and written from the start.
                            if(currentBytes != info.currentBytes ){
                                //文件存在，记录和文件大小不一致，删除原文件，重新下载
                                fpath.delete();
                                new File(fileDir).mkdirs();
                                fpath.createNewFile(); // 创建新文件
                                info.totalBytes = totalBytes;
                                info.savePath = filePath;
                                info.currentBytes = 0 ;
                                DownloadManager.mInst.updateDownloadList(info);
                            }else{
                                //断点续传
                            }
                        } else{
                            //文件不存在 ，新文件
                            new File(fileDir).mkdirs();
                            fpath.createNewFile(); // 创建新文件
                            info.totalBytes = totalBytes;
                            info.savePath = filePath;
                            info.currentBytes = 0 ;
                            info.totalBytes = totalBytes;
                            // Only a NORMAL state is promoted to GOING; any other state set by a
                            // caller is left as it is.
                            if(info.state==Download_State.STATE_NORMAL){
                                info.state = Download_State.DOWNLOAD_GOING;
                            }

                            DownloadManager.mInst.updateDownloadList(info);
                        }
                    } catch (Exception e) {
                        new File(fileDir).mkdirs();
                        fpath.createNewFile(); // 创建新文件
                        info.totalBytes = totalBytes;
                        info.savePath = filePath;
                        info.currentBytes = 0 ;
                        DownloadManager.mInst.updateDownloadList(info);
                    }
                    // Mode rw keeps the existing content, which resuming relies on.
                    RandomAccessFile out = new RandomAccessFile(fpath,"rw");
                    int start=currentBytes;
                    // skipBytes never moves past end of file. On a file just recreated empty,
                    // writing therefore starts at 0 even though start still holds the old size; on
                    // a resumed file it lands at the end.
                    out.skipBytes(start);
                    time = System.currentTimeMillis() ;

                    while (true)
                    {
                        // A chunk read just as the pause is seen is dropped, neither written nor
                        // counted, so the file size and the record stay equal.
                        if ((read = bis.read(buf)) <= 0 || info.state==Download_State.DOWNLOAD_PAUSED)
                        {
                            break ;
                        }
                        out.write(buf,0,read);
                        start = start+read;
                        curLenth += read;
                        // Progress is published at most about once a second; for example, after
                        // 1.2 s with 300000 bytes read, currentBytes grows by 300000 and curLenth
                        // restarts at 0.
                        if(System.currentTimeMillis()-time>1000)
                        {
                            info.currentBytes = info.currentBytes + curLenth;
                            info.savePath = filePath;
                            time = System.currentTimeMillis() ;
                            info.state = Download_State.DOWNLOAD_GOING ;
                            DownloadManager.mInst.updateDownloadList(info);
                            curLenth = 0 ;
                        }
                    }
                    // This also runs after a pause, so the record matches the bytes on disk, which
                    // the length check at the start of the next run compares against.
                    if(curLenth>0)
                    {
                        info.currentBytes = info.currentBytes + curLenth;
                        DownloadManager.mInst.updateDownloadList(info);
                    }


                    //结束更新界面数据
                    if(info.state!=Download_State.DOWNLOAD_PAUSED  ){
                        // currentBytes includes bytes from earlier runs, while totalBytes is this
                        // response's length. A fresh 100000-byte file ends at 100000 >= 100000 and
                        // becomes DONE; with an unknown length of -1, any count passes.
                        if(info.currentBytes >= info.totalBytes) {

                            info.savePath = filePath;
                            info.state = Download_State.DOWNLOAD_DONE;
                            DownloadManager.mInst.updateDownloadList(info);
                        }
                    }
                    bis.close();
                    is.close();
                    out.close();
                    httpConn.disconnect();
                }else{
                    // Any response other than 200 or 206, such as 404 or 416, ends as ERROR.
                    info.state = Download_State.DOWNLOAD_ERROR;
                    DownloadManager.mInst.updateDownloadList(info);
                }
            }else{
                File f=new File(fileDir);
                f.mkdir();
                File m3u8File =  new File(filePath);
                // A playlist download never resumes: old output is deleted here, and the first
                // segment resets currentBytes to 0.
                if(m3u8File.exists()) {
                    m3u8File.delete() ;
                }
                // A failed fetch of the top playlist yields an empty list; then nothing is queued
                // and no listener is told.
                List<String> urls = getM3u8Url(info.url);
                // A single-thread executor keeps segments in playlist order, so appending at
                // currentBytes stays sequential; run() returns before they finish, and the executor
                // is shut down once the queued segments are done.
                ExecutorService svc = Executors.newFixedThreadPool(1);
                for(int i=0;i<urls.size();++i) {
                    final int fileIdx=i;
                    // Segments already queued before a pause still run their own state check, so a
                    // pause stops both queuing and running.
                    if(info.state!=Download_State.DOWNLOAD_PAUSED) {
                        svc.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (info.state != Download_State.DOWNLOAD_PAUSED && info.state != Download_State.DOWNLOAD_ERROR) {
                                        URL url = new URL(urls.get(fileIdx));
                                        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                                        httpConn.setConnectTimeout(60000);
                                        httpConn.setReadTimeout(60000);
                                        httpConn.setDoInput(true);
                                        httpConn.connect();
                                        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            InputStream input = httpConn.getInputStream();
                                            BufferedInputStream bis = new BufferedInputStream(input);
                                            // The first segment resets the shared progress and
                                            // marks the info as a playlist download, with isM3u8
                                            // 0x01 and m3u8Count set to the number of segments.
                                            if (fileIdx == 0) {
                                                info.curM3u8Index = fileIdx;
                                                info.m3u8Count = urls.size();
                                                info.isM3u8 = 0x01;
                                                info.scale = 0.0;
                                                info.savePath = filePath;
                                                info.currentBytes = 0;
                                                info.state = Download_State.DOWNLOAD_GOING;
                                                DownloadManager.mInst.updateDownloadList(info);
                                            }
                                            byte buf[] = new byte[4096];
                                            int read = 0;
                                            int curLenth = 0;
                                            int total = 0;
                                            Log.i("HU", "task=====path==urls.get(fileIdx)=" + urls.get(fileIdx) + "===info==" + info.state);
                                            File file = new File(filePath);

                                            RandomAccessFile out = new RandomAccessFile(file, "rw");
                                            // Each segment appends at the running total; for
                                            // example, after segments of 100000 and 80000 bytes,
                                            // the third starts at offset 180000.
                                            int start = info.currentBytes;
                                            out.skipBytes(start);
                                            long time = System.currentTimeMillis();
                                            while (true) {
                                                if ((read = bis.read(buf)) <= 0 || info.state == Download_State.DOWNLOAD_PAUSED) {
                                                    break;
                                                }
                                                out.write(buf, 0, read);
                                                start = start + read;
                                                curLenth += read;
                                                total += read;
                                                // Reports progress about once a second, together
                                                // with the index of the segment being written.
                                                if (System.currentTimeMillis() - time > 1000) {
                                                    info.curM3u8Index = fileIdx;
                                                    info.m3u8Count = urls.size();
                                                    info.isM3u8 = 0x01;
                                                    info.currentBytes = info.currentBytes + curLenth;
                                                    info.savePath = filePath;
                                                    info.state = Download_State.DOWNLOAD_GOING;
                                                    DownloadManager.mInst.updateDownloadList(info);
                                                    curLenth = 0;

                                                }
                                            }
                                            // The unreported tail is added only when not paused.
                                            if (curLenth > 0 && info.state != Download_State.DOWNLOAD_PAUSED) {
                                                info.curM3u8Index = fileIdx;
                                                info.m3u8Count = urls.size();
                                                info.isM3u8 = 0x01;
                                                info.currentBytes = info.currentBytes + curLenth;
                                                info.savePath = filePath;
                                                info.state = Download_State.DOWNLOAD_GOING;
                                                DownloadManager.mInst.updateDownloadList(info);
                                            }
                                            out.close();
                                            bis.close();
                                            httpConn.disconnect();

                                            // DONE is set only by the last segment; after a
                                            // failed segment the later ones are skipped.
                                            if (fileIdx == urls.size() - 1) {


                                                if (info.state != Download_State.DOWNLOAD_PAUSED) {
                                                    info.curM3u8Index = fileIdx;
                                                    info.m3u8Count = urls.size();
                                                    info.isM3u8 = 0x01;
                                                    info.state = Download_State.DOWNLOAD_DONE;
                                                    // The final size becomes the total, since the
                                                    // playlist gives no length in advance; for example,
                                                    // segments of 100000, 80000 and 90000 bytes give
                                                    // 270000.
                                                    info.totalBytes = info.currentBytes;
                                                    DownloadManager.mInst.updateDownloadList(info);
                                                }
                                            }
                                        } else {
                                            // An error on one segment stops the later ones.
                                            info.state = Download_State.DOWNLOAD_ERROR;
                                            DownloadManager.mInst.updateDownloadList(info);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    info.state = Download_State.DOWNLOAD_ERROR;
                                    DownloadManager.mInst.updateDownloadList(info);
                                }
                            }
                        });
                    }
                }
                svc.shutdown();
            }
        } catch (IOException e) {
            e.printStackTrace();
            info.state = Download_State.DOWNLOAD_ERROR;
            DownloadManager.mInst.updateDownloadList(info);
        }
	}
	
	/**
	 * Fetches a playlist and returns its lines as written, skipping blank lines and lines starting
	 * with #, and leaves relative entries for getM3u8Url to resolve. A non-200 reply gives an
	 * empty list. Thread.interrupted clears the interrupt flag and aborts with
	 * InterruptedException.
	 */
	public ArrayList<String> resolveM3u8(String url) throws IOException, InterruptedException {
    	
        URL httpUrl = new URL(url);
        HttpURLConnection httpConn = (HttpURLConnection) httpUrl.openConnection();
        httpConn.setConnectTimeout(60000);
        httpConn.setReadTimeout(60000);
        httpConn.setDoInput(true);
        httpConn.connect();
        ArrayList<String> urls = new ArrayList<String>();
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream is = httpConn.getInputStream();
            InputStreamReader inputreader = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(inputreader);
            while (true) {
                String line = br.readLine();
                if (line == null) break;

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                if (line.startsWith("#") || line.length() <= 0) {
                    continue;
                } else {
                    urls.add(line);
                }
            }
            br.close();
        }
        httpConn.disconnect();
        return urls;
    }
    
    /**
     * Builds a path in the shared public Movies directory, creating it if needed; for example, the
     * title a/b:c becomes a_b_c.mts.
     */
    static File getDstFile(String title) {
		String fileName = convertFilename(title);

		File dstDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_MOVIES);
		dstDir.mkdirs();

		return new File(dstDir, fileName + ".mts");
	}
    
    /**
     * Example: my.video?1 becomes my_video_1.
     */
    static String convertFilename(String title) {
		// Each of the characters . / : * ? | < > is replaced.
		return title.replaceAll("[./:\\*\\?\\|<>]", "_");
	}
    
    public ArrayList<String> getM3u8Url(String url) {
    	ArrayList<String> urls=new ArrayList<String>();
		try {
			ArrayList<String> downArry = resolveM3u8(url);

			for (int i = 0; i < downArry.size(); i++) {
				String[] urlArry = url.split("/");
				String tsUrl = url;
				if (downArry.get(i).contains("http://") || downArry.get(i).contains("https://")) {
					if(downArry.get(i).contains(".ts")){
					urls.add(downArry.get(i));
					}else{
						// 嵌套的播放列表使用其自身的绝对地址
						urls.addAll(getM3u8Url(downArry.get(i)));
					}
				} else {
					// Replaces only the last path part.
					tsUrl = tsUrl.substring(0, tsUrl.lastIndexOf(urlArry[urlArry.length - 1])) + downArry.get(i);
					if(downArry.get(i).contains(".ts")){
						urls.add(tsUrl);
						}else{
							urls.addAll(getM3u8Url(tsUrl));
						}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return urls;
	}
}
