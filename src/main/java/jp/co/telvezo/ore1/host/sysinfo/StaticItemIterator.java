/*
 * Walks a fixed array of items in order. update rewinds the position to zero, and abort has no
 * state to drop. The nested Builder gathers items in a list and copies them into a new array for
 * each iterator it builds.
 */
package jp.co.telvezo.ore1.host.sysinfo;

import java.util.ArrayList;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * Fixed keys/values
 */
public class StaticItemIterator implements IItemIterator {
    private final SysInfo.IItem[] mItems;
    private int mIndex = 0;
    
    public StaticItemIterator(SysInfo.IItem[] items) {
        mItems = items;
    }
    
    @Override
    public boolean update() {
        mIndex = 0;
        return true;
    }
    
    @Override
    public boolean abort() {
        return true;
    }
    
    @Override
    public boolean hasNext() {
        return (mIndex < mItems.length);
    }

    @Override
    public SysInfo.IItem next() {
        // There is no bounds check; calling next after hasNext returns false throws
        // ArrayIndexOutOfBoundsException.
        return mItems[mIndex++];
    }
    
    /**
     * Removal is ignored, because the backing array is fixed.
     */
    @Override
    public void remove() {
    }
    
    /**
     * Builder for StaticItemIterator
     */
    public static class Builder {
        private final ArrayList<SysInfo.IItem> mItems = new ArrayList<SysInfo.IItem>();
        
        public void reset() {
            mItems.clear();
        }
        
        public Builder add(SysInfo.IItem item) {
            mItems.add(item);
            return this;
        }

        /**
         * Create an instance of the StaticItemIterator
         * which has all items added by add()
         * 
         * @return new StaticItemIterator object
         */
        public StaticItemIterator build() {
            // The list is copied, so later add or reset calls do not change iterators already
            // built.
            SysInfo.IItem[] array = new SysInfo.IItem[mItems.size()];
            mItems.toArray(array);
            return new StaticItemIterator(array);
        }
    }
}
