/*
 * Filters the adapter's suggestions against the part of the typed text after the last ", ". A
 * suggestion matches when any whitespace-separated word of its lowercased name, or the start of
 * its address, begins with that part. performFiltering builds a new list, and publishResults swaps
 * it into the adapter and notifies it.
 */
package my.cybelix.contacts;

import android.widget.Filter;

import java.util.ArrayList;

import my.cybelix.util.StringUtils;

final class SuggestionFilter extends Filter {
	final SuggestionAdapter adapter;

	SuggestionFilter(SuggestionAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Example: "ann, jo" filters with "jo" and matches "John Smith" by its first word. A null
	 * constraint leaves values null, so publishResults clears the list. An empty tail gives an
	 * empty list.
	 */
	@Override
	protected final FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		ArrayList data = new ArrayList();
		if (constraint != null) {
			String constraintString = constraint.toString().toLowerCase();

			// extract part after comma
			int separator = constraintString.lastIndexOf(", ");
			if (separator >= 0) {
				constraintString = constraintString.substring(separator+2);
			}

			if (!StringUtils.isEmpty(constraintString)) {
				ContactSuggestion[] entries = adapter.entries;
				int length = entries.length;
				for (int i = 0; i < length; i++) {
					ContactSuggestion entry = entries[i];

					// The address is compared as is against the lowercased text.
					String currentAddress = entry.number.getUri().getAddress();
					String currentName = entry.displayName.toLowerCase();
					if (SuggestionFilter.matches(constraintString, currentName, true) ||
						SuggestionFilter.matches(constraintString, currentAddress, false)) {
						data.add(entry);
					}

				}
			}
			results.values = data;
			results.count = data.size();
		}
		return results;
	}

	/**
	 * When words is false, only the candidate's start is checked.
	 */
	private static boolean matches(String constraint, String candidate, boolean words) {
		boolean result = false;
		if (words) {
			// match beginning of any word
			String[] split = candidate.split("\\s");
			for (int i = 0; i < split.length; i++) {
				String s = split[i];
				if (s.startsWith(constraint)) {
					return true;
				}
			}
		} else {
			// match only beginning
			result = candidate.startsWith(constraint);
		}
		return result;
	}

	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null && results.values != null) {
			adapter.filtered = (ArrayList) results.values;
			adapter.notifyDataSetChanged();
		} else {
			adapter.filtered.clear();
			adapter.notifyDataSetChanged();
		}
	}
}
