package my.cybelix.messages.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvatra.messages.MessagesThread;

import java.util.HashSet;
import java.util.Vector;

import my.cybelix.messages.ThreadGroups;
import my.cybelix.util.ImageCallback;

/**
 * Message thread list adapter. This class holds the message threads to show in a
 * {@link MessageThreadsList}, and inserts a date section row before the first
 * thread of each date.
 */
public final class MessageThreadsAdapter extends BaseAdapter implements ThreadSelection {

    private ThreadGroups threadGroups;
    private final SectionIndex sectionIndex = new SectionIndex();
    private Context context;
    private LayoutInflater inflater;
    private ImageCallback accountInfo;
    private final HashSet selectedThreads = new HashSet();
    private boolean selectionMode;

    /**
     * The index in this array is the view type: 0 is a thread and 1 is a date section. Matching is
     * by exact class, so any other item class, including a subclass, throws in getItemViewType.
     */
    private static final Class[] VIEW_TYPES = {
    	MessagesThread.class,
    	DateSectionRow.class,
    };
    
    public MessageThreadsAdapter(Context c) {
    	this.threadGroups = new ThreadGroups();
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }
    
    //////////// method redefinitions for android.widget.ListAdapter
    
    public final int getCount() {
    	// Rows are threads plus section rows. For example, 5 threads on 2 distinct dates give 7
    	// rows.
    	return this.threadGroups != null ?
        		this.threadGroups.totalSize() + this.sectionIndex.getSectionCount() :
        		0;
    }
    
    public final Object getItem(int position) {
    	Object result = null;
    	if (this.threadGroups != null) {
    		// Section rows are returned directly. Otherwise the sections before the position are
    		// subtracted: with sections at positions 0 and 3, position 4 maps to thread index 2.
    		if ((result = this.sectionIndex.getSection(position)) == null) {
    			int sections = this.sectionIndex.getSectionsBefore(position);
    			int groupIndex = position - sections;
    			result = this.threadGroups.getItem(groupIndex);
    		}    		
    	}
    	return result;
    }

    public final boolean isEnabled(int position) {
    	boolean enabled = true;
    	if (this.threadGroups != null) {
    		// Section rows are disabled so they cannot be clicked or selected.
    		enabled = this.sectionIndex.getSection(position) == null;
    	}
    	return enabled;
    }
    
    public final long getItemId(int position) {
    	return position;
    }

    public final int getItemViewType(int position) {
    	Class entryClass = this.getItem(position).getClass();
    	int type = -1;
    	for (int i = 0; i < VIEW_TYPES.length; i++) {
    		Class subclass = VIEW_TYPES[i];
    		if (entryClass == subclass) {
    			type = i;
    			break;
    		}
    	}
    	if (type == -1) {
    		throw new IllegalStateException("Unknown entry type");
    	}
    	return type;
    }
    
    public final int getViewTypeCount() {
    	return VIEW_TYPES.length;
    }
    
    /**
     * Returns a view for the item at the given position. All view logic is
     * delegated to the item itself through the {@link RowRenderer} interface,
     * so threads and date section rows render themselves.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
    	// Every item class listed in VIEW_TYPES must implement RowRenderer, because this cast
    	// relies on it.
    	RowRenderer thread = (RowRenderer) this.getItem(position);
		return thread.bindView(this.context, convertView, this.inflater, this.accountInfo, this);
	}

    ////////// extra methods not defined by ListAdapter

    /**
     * Sets the threads of the given group, adds date sections for all threads and
     * notifies the list of the change.
     */
    public final void addThreads(int mtnType, Vector vector) {
    	ThreadGroups threadGroups = this.threadGroups;
    	SectionIndex sectionIndex = this.sectionIndex;
    	// Sections are not cleared here. Dates already indexed are skipped, so sections from an
    	// earlier call keep their positions unless clearSections runs first.
    	threadGroups.setVector(mtnType, vector);
    	int total = threadGroups.totalSize();
    	for (int i = 0; i < total; i++) {
    		MessagesThread thread = (MessagesThread)threadGroups.getItem(i);
    		sectionIndex.addSection(thread, i);
    	}
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns the total number of threads managed by this adapter.
     */
    public final int getThreadCount() {
    	return this.threadGroups.totalSize();
    }

    /**
     * Releases the resources held by this object.
     */
    public final void release() {
    	// After this, getCount returns 0 and getItem returns null.
    	this.threadGroups = null;
    	this.context = null;
    	this.inflater = null;
    }

	public final void clearSections() {
		this.sectionIndex.clear();
	}

	public final void setAccountInfo(ImageCallback info) {
		this.accountInfo = info;
	}

	/**
	 * Selecting adds every current thread. Deselecting empties the set, including threads selected
	 * one by one.
	 */
	public final void setAllSelected(boolean select) {
		if (select) {
			ThreadGroups groups = this.threadGroups;
			if (groups != null) {
				for (int i = 0; i < groups.totalSize(); i++) {
					MessagesThread thread = (MessagesThread)groups.getItem(i);
					this.selectedThreads.add(thread);
				}	
			}
		} else {
			this.selectedThreads.clear();
		}
	}

	public final boolean isSelected(MessagesThread thread) {
		return this.selectedThreads.contains(thread);
	}

	public final void setSelected(MessagesThread thread, boolean select) {
		if (select) {
			this.selectedThreads.add(thread);
		} else {
			this.selectedThreads.remove(thread);
		}
	}

	/**
	 * This reports selection mode, not whether every thread is in the selected set.
	 */
	public final boolean isAllSelected() {
		return this.selectionMode;
	}
	
	public final void setSelectionMode(boolean enable) {
		this.selectionMode = enable;
		// Entering selection mode starts from an empty set. Leaving it keeps the set.
		if (enable) {
			this.selectedThreads.clear();
		}
	}

	/**
	 * Gets the threads that have been selected in selection mode.
	 * @return Array of selected threads.
	 */
	public final MessagesThread[] getSelectedThreads() {
		// The array order follows HashSet iteration, not list order.
		MessagesThread[] result = new MessagesThread[this.selectedThreads.size()];
		this.selectedThreads.toArray(result);
		return result;
	}

}
