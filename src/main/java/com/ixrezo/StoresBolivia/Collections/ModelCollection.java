/*
 * Contract: refreshInfo loads data, getList returns the results, getEmptyListMessageID gives the
 * empty-list string resource.
 */
package com.ixrezo.StoresBolivia.Collections;

import java.util.ArrayList;

public abstract class ModelCollection<Model> {



    abstract public ArrayList<Model> getList();
    abstract public void refreshInfo();
    abstract public int getEmptyListMessageID();

}
