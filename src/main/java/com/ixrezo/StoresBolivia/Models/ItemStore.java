/*
 * Store-category list item pairing an int id and a name, together with the JSON key names for
 * reading store categories.
 */
package com.ixrezo.StoresBolivia.Models;

public class ItemStore {
	
	// Constantes
		static public final String JSON_STORE_CATEGORY = "StoreCategory";
		static public final String JSON_ID_STORE_CATEGORY = "idStoreCategory";
		static public final String JSON_NAME = "name";
		static public final String JSON_TOTAL_STORES = "totalStores";
		static public final String JSON_CATEGORIES = "categories";
		static public final String JSON_TAG_ZERO = "0";
		
		// My Strings
		private String nameStore;
		
		/**
		 * The JSON constants are not read by this class's methods; the id and name come only
		 * through the constructor and setters.
		 */
		private int idStore;
		    
		// My methods
		public ItemStore(int idStore, String nameStore){
			this.idStore = idStore;
			this.nameStore = nameStore;
		}
		
		public void setIdStore(int idStore){
			this.idStore = idStore;
		}
		
		public int getIdStore(){
			return idStore;
		}
		
		public void setNameStore(String nameStore){
			this.nameStore = nameStore;
		}
		
		public String getNameStore(){
			return nameStore;
		}

}
