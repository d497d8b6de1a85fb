/*
 * Backs a list view of promoted apps: it copies the given list, drops any entry whose package
 * matches the host app, and fills each row with name, reward text, rating and icon. Icons come
 * from a shared LRU cache. On a miss the row shows the default launcher icon, and an
 * ImageDownloader is queued on the PushAppProxy executor. The downloader tries the image DB, then
 * the network, scales oversized images, and stores the result in the DB and the external cache. It
 * then puts the bitmap in the LRU cache and calls notifyDataSetChanged on the UI thread, so
 * getView runs again and finds it. setVisiblePos sets a window that downloads check, so rows
 * scrolled far away are skipped.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.kywx.adlib.R;
import com.dratavik.ad.PushAppAppManager;
import com.dratavik.apppush.PushAppProxy.PushApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MoreAppListAdapter extends BaseAdapter {

	public static final int GRID_TYPE_NORMAL = 0;
	public static final int GRID_TYPE_FAV = 1;
	public static final int GRID_TYPE_RELATED = 2;

    public static final int COLOR_FOCUSED = 0xFFFFFFFF;

    /**
     * Until setVisiblePos is called the window is 0..17, and with the slack of 6 in
     * positionIsVisible, positions 0 to 23 count as visible.
     */
    private int mFirstVisiblePos = 0;
    private int mLastVisiblePos = 17;
    
	private Context mContext;
	private List<PushApp> mPushAppList;
	private LayoutInflater mInflater;
	/**
	 * Static, so every instance shares it and each constructor replaces it; getDefaultImage
	 * returns whichever bitmap was decoded last.
	 */
	private static Bitmap mDefaultIcon;
	private LruCache<String, Bitmap> mImageCache;
	private ImageDB mImageDB;
	static final String TAG = "PushAppListAdapter";

    public MoreAppListAdapter(Context c, List<PushApp> pushAppList, LruCache<String, Bitmap> imageCache) {
		mContext = c;
		mImageDB = PushAppAppManager.getImageDB();
		mInflater = LayoutInflater.from(mContext);
		// Copied so the removal below leaves the caller's list untouched; resetAppList, by
		// contrast, keeps the passed list itself and does not remove the host package.
		mPushAppList = new ArrayList<PushApp>(pushAppList);
		removeMeFromList(mPushAppList);
        mDefaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		mImageCache = imageCache;
	}
	

	/**
	 * Walks backwards so removing index i does not shift the entries still to be checked; every
	 * case-insensitive match is removed, not just the first.
	 */
	private void removeMeFromList(List<PushApp> pushAppList) {
		String myPkgName = mContext.getPackageName();
		for (int i = pushAppList.size()-1; i>=0; i --) {
			PushApp item = pushAppList.get(i);
			if (item.packet.equalsIgnoreCase(myPkgName)) {
				pushAppList.remove(i);
			}
		}
	}

	/**
	 * Guarded by the same lock as positionIsVisible, which downloader threads call. Example:
	 * firstVisible 10 and count 8 give a window of 10..18.
	 */
	public void setVisiblePos(int firstVisible, int visibleCount) {
		synchronized (this) {
			mFirstVisiblePos = firstVisible;
			mLastVisiblePos = firstVisible + visibleCount;
		}
	}
	
	public static Bitmap getDefaultImage() {
		return mDefaultIcon;
	}
	
	/**
	 * Widens the window by 6 rows on each side; with 10..18 set, positions 4 through 24 pass.
	 */
	private boolean positionIsVisible(int pos) {
		synchronized (this) {
			return pos >= mFirstVisiblePos - 6 && pos <= mLastVisiblePos + 6;
		}
	}
	

    public void resetAppList(List<PushApp> appList) {
        mPushAppList = appList;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mPushAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mPushAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		TextView name;
		TextView intro;
		ImageView icon;
		RatingBar rate;

        public TextView diamondNumText;

    }

	@Override
    public View getView(int position, View convertView, ViewGroup par) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.neitui_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.intro = (TextView) convertView.findViewById(R.id.item_introduce);
            holder.rate = (RatingBar) convertView.findViewById(R.id.ratingBar1);
            holder.diamondNumText = (TextView)convertView.findViewById(R.id.diamond_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are bound by index into the current list, so position must be below getCount.
        PushApp item = mPushAppList.get(position);
        holder.name.setText(item.name);
        final int bonus = item.bonus;
        if (bonus > 0) {
            holder.intro.setText("Install to get " + bonus + " diamonds");
        } else {
        	holder.intro.setText("Install from play store");
        }

        if (holder.diamondNumText != null) {
            holder.diamondNumText.setText("+"+bonus);
        }
        // A bonus of zero or less hides the diamond count; the else branch shows it again because
        // a recycled row may carry the hidden state.
        if (bonus <= 0) {
            TextView diamondNumText = (TextView) convertView.findViewById(R.id.diamond_num);
            diamondNumText.setVisibility(View.GONE);
        } else if (holder.diamondNumText != null) {
            // recycled views may have been hidden for an item without bonus
            holder.diamondNumText.setVisibility(View.VISIBLE);
        }
        holder.rate.setRating(item.rate);
        // Passing true lets a cache miss during binding start a background download; the row shows
        // the default icon until the cache is filled.
        holder.icon.setImageBitmap(getImage(item.icon, item.packet, position, true));
        holder.icon.setTag(position);
        return convertView;
    }
	
	/**
	 * Never starts a download: it returns the cached bitmap, or logs the miss and returns the
	 * default icon.
	 */
	public Bitmap getImage(int position) {
		String imageUrl = mPushAppList.get(position).icon;
		String pkg = mPushAppList.get(position).packet;
		return getImage(imageUrl, pkg, position, false);
	}

    private Bitmap getImage(String imageUrl, final String pkgName, int position, boolean allowDownload) {
		Bitmap image = mImageCache.get(imageUrl);
		if (image == null) {
			// download image
			if (allowDownload) {
				downloadImageAsync(imageUrl, pkgName, position);
			} else {
				Log.d(TAG, "fail to get image: " + position + ", " + imageUrl);
			}
			image = mDefaultIcon;
		}
		return image;
	}

	private void downloadImageAsync(String url, String pkgName, int position) {
		ImageDownloader downloader = new ImageDownloader(url, pkgName, position);
		PushAppProxy.getExecutor().execute(downloader);
	}

	/**
	 * Fetches one icon off the UI thread, keyed by its URL, and writes it under the package name
	 * to the external cache.
	 */
	private class ImageDownloader implements Runnable {

		private String mUrl;
		private int mPosition;
        private String forPackage;

        public ImageDownloader(String url, String pkgName, int position) {
			this.mUrl = url;
			this.mPosition = position;
            this.forPackage = pkgName;
        }

		@Override
		public void run() {
			if (mUrl != null) {
				// Skips all work when the row has left the widened window by the time the task
				// runs.
				if (!positionIsVisible(mPosition)) {
					Log.d(TAG, "mPosition1 is invisible: " + mPosition);
					return;
				}
				Bitmap image = mImageDB.getImage(mUrl);
				if (image == null) {
					try {
						// Staggers the first 18 positions: position 0 waits 200 ms, position 10
						// waits 700 ms, position 17 waits 1050 ms.
						if (mPosition < 18) {
							Thread.sleep(200 + mPosition * 50);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] bytes = null;
					Log.d(TAG, "try network image: " + mPosition + ", " + mUrl);
					try {
						URL url = new URL(mUrl);
						InputStream is = (InputStream)url.getContent();  
						if(is!=null) {
							// Checked again after connecting; if the row has scrolled away, the
							// stream is closed unread and image stays null, so nothing is cached.
							if (positionIsVisible(mPosition)) {
								bytes = Util.inputStreamToBytes(is);
								if (bytes != null) {
									image = BitmapFactory.decodeByteArray(bytes, 0 , bytes.length);  
								}
							}
							is.close();
						} 
						 
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "OutOfMemoryError in ImageDownloader!");
					}
					if (image != null) {
						// An oversized bitmap is replaced by the scaled copy and recycled; the DB
						// then gets the scaled bitmap, while images within limits are stored as
						// their original bytes.
						if (image.getHeight() > PushAppProxy.IMAGE_MAX_HEIGHT || image.getWidth() > PushAppProxy.IMAGE_MAX_WIDTH) {
							try {
								Bitmap newImage = Util.zoomBitmap(image, PushAppProxy.IMAGE_MAX_WIDTH, PushAppProxy.IMAGE_MAX_HEIGHT);
								image.recycle();
								image = newImage;
								mImageDB.addImage(mUrl, image);
                                saveBitmap2file((Activity) mContext, newImage, forPackage);
                            } catch (Exception e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e){
								Log.e(TAG, "OutOfMemoryError in zoomBitmap");
							}
						} else {
							if (bytes != null) {
								mImageDB.addImage(mUrl, bytes);
							}
                            saveBitmap2file((Activity) mContext, image, forPackage);
                        }
					}
				}
				// Reached for images from the DB as well as the network; the refresh is posted
				// only when the context is an Activity, because notifyDataSetChanged must run on
				// the UI thread.
				if (image != null) {
					mImageCache.put(mUrl, image);
					if (mContext instanceof Activity) {
						((Activity)mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
					Log.d(TAG, "Image OK: " + mPosition + ", " + mUrl);
				}
			}
		}
	}


    /**
     * Writes the bitmap as PNG to the external cache dir under the given name, deleting any old
     * file first. It returns the compress result, or false when the name resolves outside that dir
     * or an IOException occurs.
     */
    static boolean saveBitmap2file(Activity context,Bitmap bmp,String filename){
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        OutputStream stream = null;
        File f = context.getExternalCacheDir();
        File newF = new File(f.getAbsolutePath() + File.separator +filename);
        if (!isInsideDir(f, newF)) {
            Log.w(TAG, "invalid image file name: " + filename);
            return false;
        }
        if(newF.exists()) newF.delete();
        try {
            stream = new FileOutputStream(newF.getAbsolutePath());
            boolean saved = bmp.compress(format, quality, stream);
            stream.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator stops a base of /cache from matching /cache2/x.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
