/*
 * Loads the audio entries of one music category from the MediaStore into a list of file wrappers
 * and serves that list to the shared list, selection, paste and file-operation code. gotoDir
 * parses the category and key from a path, then getData queries the store and replaces files.
 * Building the sort comparator also sets curShowNameType, which getName and the view provider read
 * to decide what text to show. The public fields currrntType, curKey, curShowNameType and files
 * are the state the view provider reads directly. Position-based accessors all index into files,
 * so a load must come before them.
 */
package obbetra.filexpert.dataprovider.clss.music;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.safebox.MoveIntoClassSafeBoxToolbarClient;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

/**
 * Implements the pasteboard, logic-file and local-file roles over the same files list, so paste,
 * selection and path lookups all see the rows from the last load.
 */
public  class MusicItemDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider,FeLogicFileDataProvider, IsLocalFile {
	/**
	 * Base table for every category except genre, which queries a per-genre members table instead.
	 */
	public static Uri URI = Audio.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Projection for the base query; it must contain each column the load loop reads by name,
	 * since getColumnIndex returns -1 for a column left out.
	 */
	private static String[] columns = { Audio.Media.TITLE, Audio.Media.DURATION, Audio.Media.ARTIST, Audio.Media._ID, Audio.Media.DISPLAY_NAME, Audio.Media.DATA, Audio.Media.ALBUM, Audio.Media.IS_MUSIC, Audio.Media.IS_NOTIFICATION, Audio.Media.IS_ALARM, Audio.Media.IS_RINGTONE };
	/**
	 * Kept as a field, so a type that matches none of the branches in getData reuses the filter of
	 * the previous load.
	 */
	private String selection = null;
	/**
	 * Rebuilt by each load while storage is mounted and read directly by the view provider.
	 */
	public List<FeLogicFile> files;
    /**
     * Static, so it chooses the toolbar for every provider initialised after it is set.
     */
    static boolean isSafebox = false;
    /**
     * Starts at -1 and holds the sort-mode string id once a comparator is built; it decides which
     * name getName returns and which details a list row shows.
     */
    public int curShowNameType = -1;
    public MusicItemDataProvider(LegacyPageData<?> pageData,
            DataViewProvider dp) {
        super(pageData, (LegacyDataViewProviderBase) dp);
        init();
    }

    /**
     * Runs once from the constructor; the second toolbar assignment replaces the first, so
     * isSafebox decides which toolbar stays.
     */
    private void init() {
        setSearchClient(new DefaultSearchClient(getLister(), this));
        setToolbarClient(new FileOperateToolbarClient(this,false));
        if(isSafebox == false) {
            setToolbarClient(new FileOperateToolbarClient(this, false));
        } else {
            setToolbarClient(new MoveIntoClassSafeBoxToolbarClient(
                    this));
        }
    }
    /**
     * Accepts either a bare category id as a decimal string or a path fe:audio/<type>_<key>, with
     * &<genreId> appended for genres. For example, fe:audio/<genre id>_Rock&7 gives type <genre
     * id>, key Rock and genre id 7. The type is the text between the slash and the first
     * underscore, and the key is the text after the last underscore. A bare id leaves curKey as it
     * was. Returns how many files were loaded, or 0.
     */
    @Override
    public int gotoDir(String fullpath, DIR_ENTER_MODE mode) {
        String curPath = fullpath;
        if(fullpath != null && fullpath.startsWith("fe:audio/")) {
            String typ = curPath.substring(curPath.indexOf("/") + 1,curPath.indexOf("_"));
            if(Integer.parseInt(typ) == R.string.genre_music) {
                cur_genre_id = Long.valueOf(curPath.substring(curPath.lastIndexOf("&") + 1));
                curKey = curPath.substring(curPath.lastIndexOf("_") + 1,curPath.lastIndexOf("&"));
            } else {
                curKey = curPath.substring(curPath.lastIndexOf("_") + 1);
            }
            currrntType = Integer.parseInt(typ);
        } else {
            currrntType = Integer.parseInt(fullpath);
        }
        // Reloads files for the parsed type; the count below is read from the refreshed list.
        getData(mLister);
        if(files != null && files.size() > 0) {
            return files.size();
        }
        return 0 ;
    }
    /**
     * A string resource id that doubles as the category code; the view provider also passes it to
     * getString for the title.
     */
    public int currrntType = 0;
    /**
     * Album, artist or genre name taken from the path; used as the filter value in getData and
     * shown as the title.
     */
    public String curKey = null;
    /**
     * Does nothing when external storage is not mounted, leaving files as it was. Otherwise builds
     * a filter for the category, runs one query, and turns each row whose DATA path exists on disk
     * into a LogicMusicFile. Any exception is printed and swallowed, so files keeps the rows added
     * before the failure.
     */
    public void getData(Activity context)
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	 files = new ArrayList<FeLogicFile>();
	        Cursor cursor = null;
	        try {
				// Album and artist categories keep only rows flagged as music whose field equals
				// curKey; String.valueOf turns a null key into the text null rather than failing.
				if(currrntType == R.string.album_music) {
					// single quotes in the key are doubled so they stay inside the SQL literal
					selection = new StringBuilder()
					.append("is_music").append("==1").append(" and ")
					.append(Audio.Media.ALBUM).append(" = '")
					.append(String.valueOf(curKey).replace("'", "''")).append("'").toString();

				} else if(currrntType == R.string.singer_music) {
					selection = new StringBuilder()
					.append("is_music").append("==1").append(" and ")
					.append(Audio.Media.ARTIST).append(" = '")
					.append(String.valueOf(curKey).replace("'", "''")).append("'").toString();

				} else if(currrntType == R.string.genre_music) {
					// Genres are read from that genre's members table with no projection or
					// filter, so every column comes back and selection is not used.
					Uri uri = Genres.Members.getContentUri("external",cur_genre_id);
					cursor=FeUtil.getManagedCursorUsingLoader(mLister, uri, null, null, null, null);
				} else if(currrntType == R.string.recording) {
					// Recordings are non-music rows with no notification, ringtone or alarm flag
					// set.
					StringBuilder where = new StringBuilder()
					.append("is_music").append("==0")
					.append(" and ")
					.append("is_notification")
					.append(" is null")
					.append(" and ")
					.append("is_ringtone")
					.append(" is null")
					.append(" and ")
					.append("is_alarm")
					.append(" is null");
					selection = where.toString();
				} else if(currrntType == R.string.ringtones) {
					// Ringtones cover any row flagged as ringtone, alarm or notification.
					StringBuilder where = new StringBuilder()
					.append(Media.IS_RINGTONE)
					.append("!=0 or ")
					.append(Media.IS_ALARM).append("!=0 or ")
					.append(Media.IS_NOTIFICATION).append(" !=0");
					selection = where.toString();
				} else if(currrntType == R.string.all_music) {
					// No filter: every audio row, music or not.
					selection = null;
				}

	            // The genre branch already opened its cursor; every other type queries the base
	            // table with the shared projection and the filter built above.
	            if(currrntType != R.string.genre_music) {
			       cursor = FeUtil.getManagedCursorUsingLoader(context,URI, columns, selection, null, null);
	
				} 
				cursor.moveToFirst();
				// Runs count times, stepping with moveToNext after each row, so each row is read
				// once starting from the first.
				int countnum = cursor.getCount();
				for(int i=0;i<countnum;i++) {
					File file = new File(cursor.getString(cursor.getColumnIndex(Media.DATA)));
					String songfilename = cursor.getString(cursor.getColumnIndex(Audio.Media.DISPLAY_NAME));
					String songname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

					// Rows whose file is gone from disk are skipped, so the list can be shorter
					// than the cursor.
					if (file != null && file.exists()) {
							
	                    LogicMusicFile logic = new LogicMusicFile(file,songfilename,
								songname,artist,albumName,duration,id);
						if (logic != null) {
	                        files.add(logic);
	                    }
					}
					
					cursor.moveToNext();
				}
	
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            // Closes the cursor whether the load finished or threw.
	            if(cursor != null) {
	                cursor.close();
	            }
	        }
    	}
    }


    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }
    
    /**
     * Sorts files in place with the comparator for the current sort mode; building that comparator
     * also updates curShowNameType.
     */
    @Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
	         // System properties are process-wide, so this setting reaches every later sort in the
	         // app, not only this list.
	         System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

			// Order mode 1 reverses the comparator; any other value sorts ascending.
			if (getOrderMode() == 1) {
				Collections.sort(files,
						new LegacyDataProviderBase.ReverseComparator(comparator));
			} else {
				Collections.sort(files, comparator);
			}
		}
	}
    /**
     * Every branch sets curShowNameType, either here or in the SongComparator constructor, so each
     * call can change what getName shows. Song, artist, album and name modes compare text,
     * last-modified and size compare numbers, and any other mode falls back to the file name.
     */
    @Override
    public Comparator<FeLogicFile> getFeLogicFileComparator() {
    	int mode = getSortMode();
    	Comparator<FeLogicFile> comparator = null;
        if (mode == R.string.sort_by_song
                || mode == R.string.sort_by_songer
                || mode == R.string.sort_by_album
                || mode == R.string.sort_by_name) {
            comparator = new SongComparator(mode);
        }
        else if (mode == R.string.sort_by_last_modify) {
        	curShowNameType = R.string.sort_by_last_modify;
            comparator = new MusicItemDataProvider.FeLogicFileLastModifiedComparator();
        }else if(mode == R.string.sort_by_size){
        	curShowNameType = R.string.sort_by_size;
        	comparator = new MusicFileSizeComparator();
        }else {
        	comparator = new SongComparator(R.string.sort_by_name);
        }
        return comparator;
    }
    /**
     * -1 until gotoDir parses a genre path; only genre loads read it.
     */
    private long cur_genre_id = -1;
    @Override
    public int getHandleMode() {
        return Mode.CLASS_MUSIC_CLASSIC_ITEM_MODE;
    }

    /**
     * Display file names in list order, or an empty list when nothing is loaded.
     */
    @Override
    public List<String> getContentsNames() {
    	List<String> rs = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                rs.add(files.get(i).getName());
            }
        }
        return rs;
    }

    /**
     * Only sort_by_song shows the song title; every other mode returns the display file name,
     * because getName on a LogicMusicFile returns that too. An empty or missing list, a bad
     * position or an entry of another type gives the empty string.
     */
    @Override
    public String getName(int position) {
    	String rst = "";
        try {
	    	if(files.size() > 0) {
	    		LogicMusicFile lmf = (LogicMusicFile)files.get(position);
	    		if(curShowNameType == R.string.sort_by_song)
	    			return lmf.getSongname();
	    		else if(curShowNameType == R.string.sort_by_name)
	    			return lmf.getSongfilename();
	    			if(files.size() > 0)
	    				return files.get(position).getName();
	    	}

        } catch (Exception e) {
            return rst;
        }
        return rst;

    }

    /**
     * A long press only adds the item to the selection: an unchecked row is marked and its check
     * view toggled, and a checked one is left alone. List and grid layouts use different check
     * view ids. Returning true consumes the press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
            View view, int position, long id) {
        CheckedTextView ctv_select_btn;
        if (getListMode() == LegacyPageData.LIST_MODE) {
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_sel);
        } else {
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_select);
        }

        if (!ctv_select_btn.isChecked()) {
            setChecked(position, true);
            ctv_select_btn.toggle();
        }

        return true;
    }

    /**
     * In picker mode, hands the chosen file back to the caller and closes the activity; otherwise
     * opens it by path as an ordinary local file.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    	String path = getPath(pos);
        FeLogicFile file = (FeLogicFile) files.get(pos);
        if (getLister().isFilePickerMode()) {
            getLister().sendContentBack(new File(file.getPath()));
            getLister().finish();
        } else {
        	FileOperator.perform_file_operation(LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path), getLister());
        }
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
    }

    /**
     * Returns the empty string when the list is missing or pos is past its end.
     */
    @Override
    public String getPath(int pos) {
        if (files != null
                && pos < files.size()) {
        	return ((FeLogicFile) files.get(pos)).getPath();
        }
        return "";
    }

    /**
     * Null when pos is out of range; otherwise a File for the entry's path.
     */
    public File getFile(int pos) throws FileNotFoundException {
        if (files != null
        		&& pos < files.size()) {
        	String musicPath = getPath(pos);
        	if(musicPath != null)
        		return new File(musicPath);
        }
        return null;
    }

 	/**
 	 * Returns the list's own entry, not a copy, or null when the list is empty.
 	 */
 	@Override
	public Object getSinglePasteDataCopy(int pos) {
		
		if (files.size() > 0) {
            return files.get(pos);
        } else
            return null;
	}
    @Override
    public String getReadablePath() {
        return null;
    }



	/**
	 * Linear scan for the first entry whose path equals fullPath exactly; null if none matches.
	 */
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		for(FeLogicFile fe: files) {
			if(fe.getPath().equals(fullPath)) {
				return fe;
			}
		}
		return null;
	}

	/**
	 * Null for an empty list or a position at or past the end.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		if(files.size() > 0)
			if(files.size() > position)
				return files.get(position);
		return null;
	}

	/**
	 * Casts without checking, so obj must already be a FeLogicFile, such as one from
	 * getSinglePasteDataCopy.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		return (FeLogicFile) obj;
	}

	/**
	 * Wraps the loaded list as a fake directory named MUSIC so directory-level operations can act
	 * on it.
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new FakeDirLogicFile(files,"MUSIC");
	}
	/**
	 * Inner class, so each entry can reach mLister for its placeholder strings and report the
	 * enclosing provider as its owner. The MediaStore fields are fixed at load time, while file
	 * operations go straight to the File on disk.
	 */
	public class LogicMusicFile  implements FeLogicFile {
		protected LogicMusicFile(File file,String songfilename,String songname,String artist,String albumName,int duration,long id) {
			this.file = file;
			this.songfilename = songfilename;
			this.songname = songname;
			this.artist = artist;
			this.albumName = albumName;
			this.duration = duration;
			this.id = id;
        }
		public long getId() {
			return id;
		}
		public String getAlbumName() {
			return albumName;
		}
		public String getSongfilename() {
			return songfilename;
		}
		public String getSongname() {
			return songname;
		}
		public String getArtist() {
			return artist;
		}
		public int getDuration() {
			return duration;
		}
		private final File file;
		private String songfilename;
		private String songname;
		private String artist;
		private String albumName;
		private int duration;
		private long id;
		
		
        /**
         * Returns null when the file cannot be opened; the exception is dropped.
         */
        @Override
        public InputStream getInputStream() {
                 FileInputStream fis=null;
                try {
                                fis= new FileInputStream(file);
                } catch (FileNotFoundException e) {
                }
                return fis;
                
        }
        
        
        /**
         * A FileOutputStream creates or truncates the file; returns null when it cannot be opened.
         */
        @Override
        public OutputStream getOutputStream() {
                FileOutputStream fos = null;
                try {
                                fos=new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                }
                return fos;
              
        }

        @Override
        public boolean delete() {
                return file.delete();
        }
        
        /**
         * Renames on disk only; the final file field and the stored names still refer to the old
         * path.
         */
        @Override
        public boolean renameTo(String dest) {
                File destFile = new File(dest);
                return file.renameTo(destFile);
        }

        @Override
        public boolean create(String name, int type) {

                return false;
        }

        @Override
        public int getType() {

                return FeLogicFile.TYPE_FILE;
        }


		@Override
		public FeLogicFile[] listFiles() {
			return null;
		}
		/**
		 * The store's display name, not the name part of the path.
		 */
		@Override
		public String getName() {
			return songfilename;
		}

		@Override
		public String getHumanReadablePath() {
			return file.getPath();
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		/**
		 * Builds a child entry that uses name as both file and song name, with placeholder artist
		 * and album text and -1 for duration and id. A root parent is joined without a doubled
		 * slash: / and a.mp3 give /a.mp3, while /music and a.mp3 give /music/a.mp3.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			if(parent.getPath().equals("/")) {
				return new LogicMusicFile(new File("/"+name),name,name,mLister.getString(R.string.unknown_singer),
						mLister.getString(R.string.unknown_album),-1,-1);

			} else {
				return new LogicMusicFile(new File(parent.getPath()+"/"+name),name,name,mLister.getString(R.string.unknown_singer),
						mLister.getString(R.string.unknown_album),-1,-1);
			}
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return MusicItemDataProvider.this;
		}

		@Override
		public long getSize() {
			return file.length();
		}

		@Override
		public long lastModified() {
			return file.lastModified();
		}

		@Override
		public long length() {
			return file.length();
		}

		@Override
		public String getPath() {
			return file.getPath();
		}

		@Override
		public boolean isSupported() {
			return ((file != null));
		}

		/**
		 * Built the same way as a child from getFile, using the folder name for both names.
		 */
		@Override
		public FeLogicFile getParentLogicFile() {
			File files = new File(DirTreeHelper.getPreviousDir(file.getPath()));
			return new LogicMusicFile(files,files.getName(),files.getName(),mLister.getString(R.string.unknown_singer),
					mLister.getString(R.string.unknown_album),-1,-1);
		}

		@Override
		public boolean mkdir() {
			return file.mkdir();
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}
	}

	
	/**
	 * Both casts assume the entry is a LogicMusicFile; the view provider calls these for the row
	 * details.
	 */
	public String getArtist(int position) {
		return ((LogicMusicFile)files.get(position)).getArtist();
	}
	public String getAlbum(int position) {
		return ((LogicMusicFile)files.get(position)).getAlbumName();
	}

    /**
     * Orders by modification time, oldest first; if either side is null the result is -1.
     */
    private class FeLogicFileLastModifiedComparator implements Comparator<FeLogicFile> {
        @Override
        public int compare(FeLogicFile f1, FeLogicFile f2) {
            if (f1 != null && f2 != null) {
                long d1 = f1.lastModified();
                long d2 = f2.lastModified();
                Date date1 = new Date(d1);
                Date date2 = new Date(d2);
                return date1.compareTo(date2);
            }
            else {
                return -1;
            }
        }

    }
    /**
     * Compares one text field, chosen by the sort-mode id, ignoring case; constructing one also
     * sets the provider's curShowNameType to that id.
     */
    public  class SongComparator implements Comparator<FeLogicFile> {
    	public SongComparator(int idType1) {
    		idType = idType1;
    		curShowNameType = idType;
        }
    	private int idType;
        @Override
        public int compare(FeLogicFile lhs, FeLogicFile rhs) {
        	LogicMusicFile lhsFile = null;
        	LogicMusicFile rhsFile = null;
        	// Both sides are cast only when the left one is a LogicMusicFile.
        	if(lhs instanceof LogicMusicFile) {
        		lhsFile = (LogicMusicFile)lhs;
        		rhsFile = (LogicMusicFile)rhs;
        	}
        	String lhsName = "";
        	String rhsName = "";
            try {
	            if(idType == R.string.sort_by_song) {
	            	lhsName = lhsFile.getSongname();
	            	rhsName = rhsFile.getSongname();
	            } else if(idType == R.string.sort_by_songer) {
	            	lhsName = lhsFile.getArtist();
	            	rhsName = rhsFile.getArtist();
	            } else if(idType == R.string.sort_by_album) {
	            	lhsName = lhsFile.getAlbumName();
	            	rhsName = rhsFile.getAlbumName();
	            } else if(idType == R.string.sort_by_name) {
	            	lhsName = lhsFile.getName();
	            	rhsName = rhsFile.getName();
	            }
            } catch (Exception e) {
            	// If reading the chosen field throws, the display names are compared instead.
            	lhsName = lhsFile.getName();
            	rhsName = rhsFile.getName();
			}
            // A null on either side counts as equal; otherwise both are lowercased first, so Abc
            // sorts before abd.
            return (lhsName != null && rhsName != null) ? lhsName.toLowerCase().compareTo(rhsName.toLowerCase()) : 0;
        }

    }
	/**
	 * Orders by file length, smallest first.
	 */
	protected class MusicFileSizeComparator implements Comparator<FeLogicFile> {
		public MusicFileSizeComparator() {
		}

		@Override
		public int compare(FeLogicFile lhs, FeLogicFile rhs) {
			long s1 = lhs.length();
			long s2 = rhs.length();

			// Compares instead of subtracting, so lengths far apart cannot overflow an int result;
			// for example, 10 against 3 gives 1.
			if (s1 == s2) {
				return 0;
			}
			return s1 > s2 ? 1 : -1;
		}
	}

	/**
	 * Maps each selected position to its entry; the HashSet drops duplicates, and a position past
	 * the list end adds null.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

}
