/*
 * Builds one flat list in which each contact item sits under a header SectionItem for the first
 * letter of its title, and answers position and section lookups on that list. setItems passes each
 * item through findOrAddSection, which inserts a header in comparator order, and then through
 * insertItem, which shifts the stored positions of the later headers. The two lists must stay in
 * step: each SectionItem's position must equal its index in items.
 */
package my.cybelix.contacts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Groups contact items under alphabetical section headers for {@link ContactsAdapter}.
 */
final class ContactSectionIndexer
{
	/**
	 * Section headers in comparator order; each SectionItem's position is its index in items.
	 */
	private List sections;
	private ArrayList items;
	private Comparator comparator;

	public ContactSectionIndexer(final Comparator comparator)
	{
		ArrayList sectionList = new ArrayList(100);
		this.sections = sectionList;
		this.comparator = comparator;
	}

	public final void clear()
	{
		this.sections.clear();
	}

	/**
	 * Each item is placed at the end of its letter's block in input order, so a block is not
	 * sorted by full title. For input "bob" then "alice": header B goes in at 0 with bob after it.
	 * Header A then goes in at 0 and pushes B to 1. Alice goes in before B at 1, pushing B to 2,
	 * which gives [A, alice, B, bob].
	 */
	public final void setItems(ContactItem[] items)
	{
		ArrayList itemList = new ArrayList(items.length + 100);
		this.items = itemList;

		for (ContactItem item : items)
		{
			String title = item.getTitle();
			// Items with a null title are left out of the list entirely.
			if (title != null)
			{
				String sectionTitle = title.substring(0, 1).toUpperCase();
				int sectionIndex = this.findOrAddSection(sectionTitle);
				int pos = this.items.size();
				// In any section but the last, the item goes just before the next section's
				// header; in the last section it is appended.
				if (sectionIndex < this.sections.size() - 1)
				{
					pos = ((SectionItem)this.sections.get(sectionIndex + 1)).getPosition();
				}

				this.insertItem(pos, item);
			}
		}

	}

	private void insertItem(int position, ContactItem item)
	{
		this.items.add(position, item);

		// Every header at or after the insertion point moves down by one. When called from
		// findOrAddSection, the new header is not yet in sections, so only the existing headers
		// shift.
		for (int i = 0; i < this.sections.size(); ++i)
		{
			SectionItem section = (SectionItem)this.sections.get(i);
			int pos = section.getPosition();
			if (pos >= position)
			{
				section.setPosition(pos + 1);
			}
		}

	}

	private int findOrAddSection(String title)
	{
		int pos;
		SectionItem newSection;
		for (pos = 0; pos < this.sections.size(); ++pos)
		{
			SectionItem section = (SectionItem)this.sections.get(pos);
			String sectionTitle = section.getSectionTitle();
			// The loop stops at the first section that sorts after the title, and that index is
			// where a new section goes.
			int cmp = this.comparator.compare(title, sectionTitle);
			if (cmp == 0)
			{
				return pos;
			}

			if (cmp < 0)
			{
				break;
			}
		}

		int headerPosition = this.items.size();
		if (pos < this.sections.size())
		{
			headerPosition = ((SectionItem)this.sections.get(pos)).getPosition();
		}

		newSection = new SectionItem(headerPosition, title);
		this.insertItem(headerPosition, newSection);
		this.sections.add(pos, newSection);
		return pos;
	}

	/**
	 * sectionPosition must be a valid index into sections.
	 */
	public final int getSectionStart(int sectionPosition)
	{
		return ((SectionItem)this.sections.get(sectionPosition)).getPosition();
	}

	public final Object[] getSections()
	{
		SectionItem[] array = new SectionItem[this.sections.size()];
		return this.sections.toArray(array);
	}

	public final int getSectionCount()
	{
		return this.sections.size();
	}

	/**
	 * Linear scan; returns null when the position is not a header row.
	 */
	public final SectionItem getSectionAt(int position)
	{
		SectionItem section;

		for (int i = 0; i < this.sections.size(); ++i)
		{
			section = (SectionItem)this.sections.get(i);
			if (position == section.getPosition())
			{
				return section;
			}
		}

		return null;
	}

	public final ContactItem getItemAt(int position)
	{
		return (ContactItem)this.items.get(position);
	}

	/**
	 * Returns the last section whose header is at or before position. With headers at 0 and 2,
	 * position 1 gives 0 and position 3 gives 1.
	 */
	public final int getSectionForPosition(int position)
	{
		int section = 0;

		for (int i = 0; i < this.sections.size(); ++i)
		{
			int sectionPos = ((SectionItem)this.sections.get(i)).getPosition();
			if (sectionPos >= 0)
			{
				if (position < sectionPos)
				{
					return section;
				}

				section = i;
			}
		}
		return section;
	}
}
