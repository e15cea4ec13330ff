package my.cybelix.messages.widget;

import android.util.SparseArray;

import com.jalvatra.messages.MessagesThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Index maintaining offsets of all date section rows in a thread list. It
 * keeps a list of sections, the set of dates already used, and the sections
 * by list position.
 */
final class SectionIndex {
	
	/**
	 * List of date sections, in the order they were added.
	 */
	private ArrayList sections = new ArrayList(50);

	/**
	 * The date set contains all dates that have already been used.
	 */
	private HashSet dates = new HashSet();

	/**
	 * Positions used by date separator views in the list.
	 */
	private SparseArray sectionsByPos = new SparseArray();
	
	/**
	 * Creates a new index.
	 */
	public SectionIndex() {
		this.clear();
	}

	public final void clear() {
		this.sections.clear();
		this.dates.clear();
		this.sectionsByPos.clear();
	}
	
	public final void addSection(MessagesThread thread, int messageIndex) {
		// Add a date section every time a new date is encountered.
		Date threadDate = thread.getLastDate();
		// Dates match only when equal to the millisecond, per Date.equals. A thread with a null
		// date gets no section.
		if (threadDate != null && !this.dates.contains(threadDate)) {
			this.dates.add(threadDate);
			ArrayList sections = this.sections;
			int sectionsBefore = 0;
			// The early break assumes sections are in ascending messageIndex order. That holds
			// when calls come with increasing indices, as addThreads makes them.
			for (int i = 0; i < sections.size(); i++) {
				DateSectionRow dateSectionRow = (DateSectionRow)sections.get(i);
				int pos = dateSectionRow.getMessageIndex();
				if (pos < messageIndex) {
					sectionsBefore++;
				} else {
					break;
				}
			}
			// For example, with sections already before thread indices 0 and 2, a new one before
			// index 5 sits at list position 7.
			int position = messageIndex + sectionsBefore;
			DateSectionRow section = new DateSectionRow(threadDate, position, messageIndex);
			this.sections.add(section);
			this.sectionsByPos.put(position, section);
		}
	}
	
	public final int getSectionCount() {
		return this.sectionsByPos.size();
	}
	
	/**
	 * This counts sections whose list position is below the given one. With sections at 0 and 3,
	 * position 4 gives 2.
	 */
	public final int getSectionsBefore(int position) {
		ArrayList sections = this.sections;
		int before = 0;
		for (int i = 0; i < sections.size(); i++) {
			DateSectionRow section = (DateSectionRow)sections.get(i);
			int sectionPos = section.getPosition();
			if (sectionPos < position) {
				before++;
			} else {
				break;
			}
		}
		return before;
	}

	public final DateSectionRow getSection(int position) {
		return (DateSectionRow)this.sectionsByPos.get(position);
	}
	
}
