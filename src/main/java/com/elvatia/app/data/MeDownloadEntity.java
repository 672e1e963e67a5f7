/*
 * Holds a list of DownLoadEntity records that is empty from construction, with an edit flag that
 * starts false.
 */
package com.elvatia.app.data;

import com.elvatia.app.database.DownLoadEntity;

import java.util.ArrayList;
import java.util.List;

public class MeDownloadEntity {
	
	public List<DownLoadEntity> data;
	public boolean ifEdit = false;
	
	public MeDownloadEntity(){
		data = new ArrayList<DownLoadEntity>();
	}
}
