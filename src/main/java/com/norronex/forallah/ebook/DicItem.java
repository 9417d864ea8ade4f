/*
 * Plain record for one list entry, with boxed public fields all starting null.
 */
package com.norronex.forallah.ebook;

public class DicItem {
    public String Title = null;
    public Integer CatID = null;
    public Integer ID = null;
    public Boolean IsFav = null;
    public String Data = null;
    public Boolean IsActive = null;
}
