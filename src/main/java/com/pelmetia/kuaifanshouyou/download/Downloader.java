/*
 * Downloads one task's file over HTTP into a local file, resuming from the bytes already on disk
 * through a Range header, and reports each stage to the task's shared listener list. run() does
 * the work on whatever thread executes it, while pause() and resume() may be called from other
 * threads and talk to it through the volatile pauseFlag. run() makes up to three attempts and
 * branches on the response status (200, 206, 416, 404 or anything else). At every transition it
 * saves the task through DownloadTaskDao, setting state 2 with onStart, 3 with onPause, 4 with
 * onSucc and -1 with onError. On success it updates GameDao, then hands the file to AppContext for
 * installation and deletes the task if that fails.
 */
package com.pelmetia.kuaifanshouyou.download;

import android.text.TextUtils;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.dao.DownloadTaskDao;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.service.DownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 下载执行者
 *
 */
public class Downloader implements Runnable {

	public static final String TAG = "Downloader";
	/*URL对象*/
	private URL url;
	/*连接对象*/
	private HttpURLConnection connection;
	/*输入流*/
	private BufferedInputStream is;
	/*输出文件*/
	private FileOutputStream fos;
	/*本地文件*/
	private File file;
	/*文件名*/
	private String fileName ;
	/*文件本地存储路径*/
	private String path;
	/*是否暂停下载*/
	private volatile boolean pauseFlag = false;
	/*已经完毕大小*/
	private long range = 0;
	/*总大小*/
	private long size;
	/*响应状态码*/
	private int status;
	/*下载任务，里面包含下载信息*/
	private DownloadTask task;
	/*下载监听器列表*/
	private ArrayList<DownloadListener> listeners;
	/*服务器URL地址*/
	private String strUrl;
	/*服务器返回的ETag*/
	private String eTag;
	
	/**
	 * 构造函数
	 * @param task 下载任务实体
	 */
	public Downloader(DownloadTask task) {
		// Copies the task's stored count, URL, ETag, path and file name into fields, so run()
		// works on these snapshots rather than re-reading the task.
		this.task = task;
		this.listeners = task.getListeners();
		size = task.getCount();
		strUrl = task.getUrl();
		eTag = task.geteTag();
		path = task.getPath();
		fileName = task.getFileName();
		// The default path is written back to the task so later runs and the saved record reuse
		// the same file.
		if (path == null) {
			path = DownloadManager.download_dir + fileName;
			task.setPath(path);
		}
		// Only builds the File handle; run() creates the file on disk if it is missing.
		file = new File(path);
		Debug.log("file", path);
	}
	
	/**
	 * 开始一次下载工作
	 */
	@Override
	public void run() {
		// 如果状态是暂停，则不启动线程
		if (pauseFlag)
			return;
		// 保存任务信息到数据库
		DownloadTaskDao.saveDownloadTask(task);
		Debug.log(TAG, "run" + Thread.currentThread().getId());
		/*如果ETag为空，清理掉这个文件*/
		if(TextUtils.isEmpty(eTag)){
			// Without a stored ETag the bytes on disk cannot be matched to the server's version,
			// so the download restarts from zero.
			file.delete();
		}
		// 尝试3次，逐次递减
		for (int index = 3; index > 0; index--) {
			// index runs 3, 2, 1; every attempt after the first notifies onRetry and waits 3 s,
			// and an interrupt only cuts the wait short.
			if (index < 3) {
				// 非首次尝试时回调onRetry
				synchronized (this.listeners) {
					for (DownloadListener listener : listeners)
						listener.onRetry(this.task);
				}
				// 等待后重连
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// 如果文件已存在，确定range，当文件不存在时需要新建
				if (this.file.exists()) {
					// The bytes on disk set the resume offset, e.g. 1048576 bytes gives the header
					// "bytes=1048576-".
					range = file.length();
				} else {
					try {
						// A file that cannot be created fails the task at once, without using the
						// remaining attempts.
						file.createNewFile();
					} catch (IOException e) {
						task.setState(-1);
						DownloadTaskDao.saveDownloadTask(task);
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onError(this.task, this.file, DownloadListener.FILE_ERROR);
						}
						return;
					}
					range = 0;
				}
				
				// 网络连接
				url = new URL(strUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST"); // 设置请求的方式为POST
				connection.setConnectTimeout(10000); // 设置连接超时时间
				connection.setReadTimeout(15000);// 设置读取超时时间
				connection.setDoInput(true);
				// Asking for identity encoding keeps the content length and Range offsets in raw
				// file bytes, which is what gets appended to disk.
				connection.setRequestProperty("Accept-Encoding", "identity");// 防止服务器返回gzip压缩格式
				connection.setRequestProperty("Range", "bytes=" + range + "-"); // 设置当前连接开始下载的节点，断点续传
				// getResponseCode sends the request, so connect and DNS failures surface here as
				// the exceptions caught below.
				status = connection.getResponseCode(); // 获取返回码
				Debug.e("TAG", "code------>" + status);
				Debug.e("TAG", "range------>" + range);
				switch (status) {
				// 文件不存在
				case 404:
					task.setState(-1);
					DownloadTaskDao.saveDownloadTask(task);
					synchronized (this.listeners) {
						for (DownloadListener listener : listeners)
							listener.onError(this.task, this.file, DownloadListener.FILE_NOT_FOUND); // onError
					}
					return;
				case 200:
					// 获得总大小
					size = connection.getContentLength();
					Debug.log(TAG, "size=======>" + size);
					// 判断是否已经下载完成
					if (size == range) {
						DownloadTaskDao.setProgress(strUrl, size, size);
						GameDao.changeTgid(task.getGid());
						task.setState(4);
						DownloadTaskDao.saveDownloadTask(task);
						// 回调succ
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onSucc(this.task, this.file); // onSucc
						}
						// 安装
                        if (!AppContext.getInstance().installApk(file)) {
                            // 安装失败,删除下载任务
                            DownloadService.deleteTask(this.task.getUrl());
                            //下载失败
                            synchronized (this.listeners) {
                                for (DownloadListener listener : listeners)
                                    listener.onError(this.task, this.file, DownloadListener.APK_NOT_FOUND); //onError
                            }
                        }
						// 彻底完成此次下载任务
						return;
					} else {
						// 续传时服务器不认Range而发来整个文件：删除已下的部分，成功则从头重试；
						// 从头下载时(或删除失败)按部分响应继续处理
						if (range > 0 && file.delete()) {
							// The continue uses up one attempt, so the restart also gets onRetry
							// and the 3 s wait. With range 0, or if the delete fails, control
							// falls into the 206 case.
							continue;
						}
					}
					// 部分请求响应成功
				case 206:
					// 获得服务器发来的最新ETag
					String newEtag = connection.getHeaderField("eTag");
					
					Debug.log(TAG, "eTag=========>>>>>>>" + newEtag);
					String connUrl = connection.getURL().toString();
					Debug.log("file", connUrl);
					// 检验ETag
					if (range == 0) {
						// A fresh download adopts whatever ETag the server sends, even null.
						eTag = newEtag;
					} else if (TextUtils.isEmpty(eTag) || !eTag.equals(newEtag)) {
							// 发现ETag与之前不一致，可能是文件更新了，删除文件然后重下
							if (file.delete())
								continue; // 当文件删除时才重试
					}
					// 保存新ETag至DB
					task.seteTag(eTag);
					DownloadTaskDao.setEtag(task.getUrl(), eTag);
					// 检查容量是否足够

					long freeSpace = file.getUsableSpace();
					// 获取目标文件大小
					size = connection.getContentLength() + range;
					Debug.log(TAG, "size=========>" + size);
					if ((size - range) > freeSpace) {
						task.setState(-1);
						DownloadTaskDao.saveDownloadTask(task);
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onError(this.task, this.file, DownloadListener.SPACE_NOT_ENOUGH); // onError
						}
						return;
					}
					try {
						// Append mode puts the new bytes after the range already on disk.
						fos = new FileOutputStream(file, true);
					} catch (Exception e) {
						task.setState(-1);
						DownloadTaskDao.saveDownloadTask(task);
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onError(this.task, this.file, DownloadListener.FILE_ERROR); // onError
						}
						// break leaves only the switch, so after finally the loop moves on to its
						// next attempt.
						break;
					}
					task.setCount(size);
					// 获取InputStream
					is = new BufferedInputStream(connection.getInputStream());
					final int BUFFER_SIZE = 8192;
					// 新建一个缓冲区
					byte buf[] = new byte[BUFFER_SIZE];
					//数据读取
					int len = -1; // 收到数据长度
					Debug.log("time", "end--------->" + System.currentTimeMillis());
					task.setState(2);
					DownloadTaskDao.saveDownloadTask(task);
					// 回调start
					synchronized (this.listeners) {
						for (DownloadListener listener : listeners)
							listener.onStart(this.task);
					}
					long curTime = System.currentTimeMillis();
					long cache = 0;
					// The flag is checked before each read, so a pause takes effect after at most
					// one buffer of 8192 bytes.
					while (!pauseFlag && (len = is.read(buf)) != -1) {
						try {
							fos.write(buf, 0, len); // 向文件中写入内容
						} catch (Exception e) {
							task.setState(-1);
							DownloadTaskDao.saveDownloadTask(task);
							synchronized (this.listeners) {
								for (DownloadListener listener : listeners)
									listener.onError(this.task, this.file, DownloadListener.FILE_ERROR); // onError
							}
							return;
						}
						// 更新文件下载进度
						range += len;
						cache += len;
						task.setCurrent(range);
						long time = System.currentTimeMillis() - curTime;
						if (time >= 1000) {
							// Speed is in KB/s over windows of at least one second, e.g. 204800
							// bytes in 1000 ms gives 1000*204800/1024/1000 = 200.
							task.setSpeed((int) ((1000 * cache / 1024 / time)));
							curTime = System.currentTimeMillis();
							cache = 0;
						}
						// 回调onDownloading
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								if (!pauseFlag) {
									listener.onDownloading(this.task); // onDownloading
								}
						}
					}
					// 流在收完之前就断了：按网络错误处理，重试时从断点续传
					if (!pauseFlag && range < size) {
						// This is caught by the IOException handler, and the next attempt picks up
						// the new file length as its range.
						throw new IOException("stream ended at " + range + " of " + size);
					}
					if (pauseFlag) {
						task.setState(3);
						DownloadTaskDao.saveDownloadTask(task);
						// 回调onPause
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onPause(this.task); // onPause
						}
					}
					// 只有当此次下载完整的状态下，才认为是成功
					if (!pauseFlag) {
						DownloadTaskDao.setProgress(strUrl, size, size);
						GameDao.changeTgid(task.getGid());
						task.setState(4);
						DownloadTaskDao.saveDownloadTask(task);
						// 回调succ
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onSucc(this.task, this.file); // onSucc
						}
						// 安装
                        if (!AppContext.getInstance().installApk(file)) {
                            // 安装失败,删除下载任务
                            DownloadService.deleteTask(this.task.getUrl());
                            //下载失败
                            synchronized (this.listeners) {
                                for (DownloadListener listener : listeners)
                                    listener.onError(this.task, this.file, DownloadListener.APK_NOT_FOUND); //onError
                            }
                        }
					}
					return;
				// 416 counts as complete only when the response's content length is 0, so that
				// size equals range.
				case 416:
					// 获取目标文件大小
					size = connection.getContentLength() + range;
					if(range == size){
						DownloadTaskDao.setProgress(strUrl, size, size);
						GameDao.changeTgid(task.getGid());
						task.setState(4);
						DownloadTaskDao.saveDownloadTask(task);
						// 回调succ
						synchronized (this.listeners) {
							for (DownloadListener listener : listeners)
								listener.onSucc(this.task, this.file); // onSucc
						}
						// 安装
                        if (!AppContext.getInstance().installApk(file)) {
                            // 安装失败,删除下载任务
                            DownloadService.deleteTask(this.task.getUrl());
                            //下载失败
                            synchronized (this.listeners) {
                                for (DownloadListener listener : listeners)
                                    listener.onError(this.task, this.file, DownloadListener.APK_NOT_FOUND); //onError
                            }
                        }
						return;
					}else{
						//没下载完，重新下
						if(file.delete()){
							// onRetry fires here and again at the top of the next attempt.
							synchronized (this.listeners) {
								for (DownloadListener listener : listeners)
									listener.onRetry(this.task);
							}
							continue;
						}else{
							// When the file cannot be deleted, break falls through to the next
							// attempt without notifying anyone.
							break;
						}
					}
				// Any other status is reported with the raw HTTP code as the error code, and there
				// is no retry.
				default:
					task.setState(-1);
					DownloadTaskDao.saveDownloadTask(task);
					synchronized (this.listeners) {
						for (DownloadListener listener : listeners)
							listener.onError(this.task, this.file, status); // onError
					}
					return;
				}
			} catch (UnknownHostException e) {
				// 域名无法解析时直接失败，不再重试
				task.setState(-1);
				DownloadTaskDao.saveDownloadTask(task);
				synchronized (this.listeners) {
					// Codes 4000 to 4003 tell listeners which kind of exception ended the
					// download.
					for (DownloadListener listener : listeners)
						listener.onError(this.task, this.file, 4000); // onError
				}
				return;
			} catch (SocketException e) {
				// On earlier attempts the exception is dropped silently and the loop retries, so
				// listeners hear of it only on the last attempt.
				if (index == 1) {
					task.setState(-1);
					DownloadTaskDao.saveDownloadTask(task);
					synchronized (this.listeners) {
						for (DownloadListener listener : listeners)
							listener.onError(this.task, this.file, 4001); // onError
					}
				}
			} catch (SocketTimeoutException e) {
				if (index == 1) {
					task.setState(-1);
					DownloadTaskDao.saveDownloadTask(task);
					synchronized (this.listeners) {
						for (DownloadListener listener : listeners)
							listener.onError(this.task, this.file, 4002); // onError
					}
				}
			} catch (IOException e) {
				if (index == 1) {
					task.setState(-1);
					DownloadTaskDao.saveDownloadTask(task);
					synchronized (this.listeners) {
						for (DownloadListener listener : listeners)
							listener.onError(this.task, this.file, 4003); // onError
					}
				}
			} finally {
				// 每次下载完成后做的事情
				// 关闭InputStream和OutputStream
				try {
					// The stream fields are not cleared, so a later attempt may close the same
					// streams again; a second close has no effect on these stream types.
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * 暂停下载进程
	 */
	public void pause() {
		Debug.log(TAG, "pause-------->");
		// Only a downloading task (state 2) is moved to 3, so error or done states are not
		// overwritten. The flag is set either way, so a run() that has not started yet returns at
		// once.
		synchronized (this.task) {
			if (this.task.getState() == 2) {
				this.task.setState(3);
				DownloadTaskDao.saveDownloadTask(this.task);
			}
			this.pauseFlag = true;
		}
	}
	
	/**
	 * 继续下载进程
	 */
	public void resume(){
		// Only clears the flag, sets state 2 and notifies onResume. Once paused, the read loop has
		// already returned, so the transfer continues only if run() executes again; it then
		// resumes from the file's length.
		pauseFlag = false;
		task.setState(2);
		synchronized (this.listeners) {
			for (DownloadListener listener : listeners)
				listener.onResume(this.task);
		}
	}
}
