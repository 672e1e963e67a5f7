/*
 * Declares a HistoryData item shape and a datas list that paser leaves untouched, so datas stays
 * null unless it is assigned elsewhere.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

public class MeHistoryEntity extends BaseEntity {

	public ArrayList<HistoryData> datas;

	@Override
	public void paser(String data) throws Exception {

	}

	public class HistoryData {
		public int id;
		public String logo;
		public String title;
		public String length;
		public String time;
	}
}
