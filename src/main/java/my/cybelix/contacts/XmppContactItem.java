/*
 * List item for one XMPP contact that renders a row and supports keypad-style search. applyFilter
 * splits the lowercased title into words, keeps the query, and records the start offset of each
 * word whose prefix matches it. getView later highlights a span of the query's length at each
 * recorded offset. The title is computed once and cached until setContact swaps the contact. The
 * row's status icon follows the account's presence, and so does its status text unless the
 * account's presence code is -1 or 7.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.service.xmpp.XmppAccount;
import my.cybelix.service.xmpp.XmppContact;
import my.cybelix.service.xmpp.XmppPresenceMapper;

public class XmppContactItem extends ContactItem {
   private ContactItemListener callbacks;
   private XmppContact contact;
   /**
    * Query from the last applyFilter, or null when there is none; the offsets in matches mean
    * something only together with it.
    */
   private String filterText;
   private String cachedTitle;
   /**
    * Start offsets in the title of the words that matched filterText; each applyFilter with a
    * non-blank query clears and refills it.
    */
   public final List matches = new LinkedList();

   public XmppContactItem(XmppContact contact, ContactItemListener callbacks) {
      this.contact = contact;
      this.callbacks = callbacks;
   }

   @Override
   public final String getTitle() {
      // A non-blank name gives "name (address)"; otherwise the bare address is the title.
      if(this.cachedTitle == null) {
         XmppContact contact = this.contact;
         String name = contact.getName();
         if(name != null && !name.trim().equals("")) {
            this.cachedTitle = String.format("%s (%s)", new Object[]{name, contact.getUri().getAddress()});
         } else {
            this.cachedTitle = contact.getUri().getAddress();
         }
      }

      return this.cachedTitle;
   }

   @Override
   public final View getView(Context context, LayoutInflater inflater, View view, int position) {
      // The highlight color must be loaded before the spans read ContactColors.selectedTextColor.
      ContactColors.loadColors(context);

      XmppContactRowHolder holder;
      // Row subviews are looked up once and cached in the holder tag, so recycled views skip
      // inflation and lookup.
      if(view == null) {
         view = inflater.inflate(R.layout.contacts_list_xmpp_row, (ViewGroup)null);
         holder = new XmppContactRowHolder((byte)0);
         holder.nameView = (TextView)view.findViewById(R.id.contacts_row_name);
         holder.statusView = (TextView)view.findViewById(R.id.contacts_row_presence_status);
         holder.typeIcon = (ImageView)view.findViewById(R.id.contacts_row_icon_type);
         holder.statusIcon = (ImageView)view.findViewById(R.id.contacts_row_status_icon);
         view.setTag(holder);
      } else {
         holder = (XmppContactRowHolder)view.getTag();
      }

      TextView nameView = holder.nameView;
      Object title = new SpannableString(this.getTitle());
      // Example: the title "Ann Lee" with query "26" gives matches [0], so characters 0 to 2,
      // "An", get a background span. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
      if(this.filterText != null) {
         int filterLength = this.filterText.length();
         if(this.matches != null) {
            Iterator iterator = this.matches.iterator();

            // Highlight every word start that matched the filter
            while(iterator.hasNext()) {
               Integer start = (Integer)iterator.next();
               BackgroundColorSpan span = new BackgroundColorSpan(ContactColors.selectedTextColor);
               ((Spannable)title).setSpan(span, start.intValue(), start.intValue() + filterLength, 33);
            }
         }
      }

      nameView.setText((CharSequence)title);
      ImageView typeIcon = holder.typeIcon;
      VippieApplication.getXmppService().getAccount();
      this.contact.getUri().getAddress();
      typeIcon.setImageResource(R.drawable.ic_list_contact_xmpp);
      // The icon reflects the account's presence code, not the contact's.
      holder.statusIcon.setImageResource(XmppPresenceMapper.getPresenceIconRes(VippieApplication.getXmppService().getAccount().getPresenceMapper().getPresenceCode()));
      TextView statusView = holder.statusView;
      XmppAccount account = VippieApplication.getXmppService().getAccount();
      XmppPresenceMapper mapper = account.getPresenceMapper();
      String contactStatus = this.contact.getStatus();
      String statusText;
      // When the account's presence code is -1 or 7, the contact's own status is shown instead of
      // the account's status text.
      if(mapper.getPresenceCode() != -1 && mapper.getPresenceCode() != 7) {
         statusText = mapper.getStatusText();
      } else {
         statusText = contactStatus;
      }

      statusView.setText(statusText);
      return view;
   }

   @Override
   public final boolean applyFilter(String filter) {
      boolean found = false;
      String text;
      // A null filter stays null and a blank one becomes null. Either way every item passes and
      // getView shows no highlight, while the old matches list is left as it was.
      if(filter != null && filter.trim().equals("")) {
         text = null;
      } else {
         text = filter;
      }

      this.filterText = text;
      if(text == null) {
         found = true;
      } else {
         // The query is compared as given while the title is lowercased, so an uppercase query
         // letter can never match a letter of the title.
         char[] queryChars = text.toCharArray();
         this.matches.clear();
         String title = this.getTitle();
         if(title != null) {
            char[] titleChars = title.toLowerCase().toCharArray();
            int length = titleChars.length;
            int start = 0;

            // Each pass skips separators, finds the end of the word and tests only that word's
            // prefix. Setting start to end moves on to the next word, so a word shorter than the
            // query never matches.
            while(start < length) {
               while(start < length && isWordSeparator(titleChars[start])) {
                  ++start;
               }

               int end;
               for(end = start; end < length && !isWordSeparator(titleChars[end]); ++end) {
                  ;
               }

               int queryLength = queryChars.length;
               boolean matched = false;
               char queryChar;
               char titleChar;
               if(end - start >= queryLength) {
                  matched = true;

                  // A digit matches itself or the letters of its phone keypad key, '0' also matches '+'
                  for(int i = 0; i < queryLength; ++i) {
                     queryChar = queryChars[i];
                     titleChar = titleChars[start + i];
                     // Equal characters always match, so letters, '1' and symbols in the query
                     // match only themselves. The case labels are character codes: 48 is '0', 43
                     // is '+', 50 to 57 are '2' to '9', and 97 to 122 are 'a' to 'z'. Example:
                     // query "52" matches the word "jar", since 'j' is on key 5 and 'a' is on key
                     // 2.
                     if(queryChar != titleChar) {
                        switch(queryChar) {
                        case 48:
                           if(titleChar != 43) {
                              matched = false;
                           }
                           break;
                        case 50:
                           if(titleChar != 97 && titleChar != 98 && titleChar != 99) {
                              matched = false;
                           }
                           break;
                        case 51:
                           if(titleChar != 100 && titleChar != 101 && titleChar != 102) {
                              matched = false;
                           }
                           break;
                        case 52:
                           if(titleChar != 103 && titleChar != 104 && titleChar != 105) {
                              matched = false;
                           }
                           break;
                        case 53:
                           if(titleChar != 106 && titleChar != 107 && titleChar != 108) {
                              matched = false;
                           }
                           break;
                        case 54:
                           if(titleChar != 109 && titleChar != 110 && titleChar != 111) {
                              matched = false;
                           }
                           break;
                        case 55:
                           if(titleChar != 112 && titleChar != 113 && titleChar != 114 && titleChar != 115) {
                              matched = false;
                           }
                           break;
                        case 56:
                           if(titleChar != 116 && titleChar != 117 && titleChar != 118) {
                              matched = false;
                           }
                           break;
                        case 57:
                           if(titleChar != 119 && titleChar != 120 && titleChar != 121 && titleChar != 122) {
                              matched = false;
                           }
                           break;
                        default:
                           matched = false;
                        }
                     }
                  }
               }

               // found becomes true as soon as any word of the title matches.
               if(matched) {
                  this.matches.add(Integer.valueOf(start));
                  found = true;
               }

               start = end;
            }
         }
      }

      return found;
   }

   /**
    * Only space, tab and newline split words, so punctuation stays part of a word. For example,
    * "(ann" does not match a query that starts with 2.
    */
   private static boolean isWordSeparator(char c) {
      boolean separator;
      switch(c) {
      case 9:
      case 10:
      case 32:
         separator = true;
         break;
      default:
         separator = false;
      }

      return separator;
   }

   /**
    * Both listeners are the same ContactItemListener object given at construction or by the pool.
    */
   @Override
   public final ItemClickListener getClickListener() {
      return this.callbacks;
   }

   @Override
   public final ContextMenuListener getLongClickListener() {
      return this.callbacks;
   }

   public final XmppContact getContact() {
      return this.contact;
   }

   /**
    * Clearing the cached title makes getTitle rebuild it for the new contact; filterText and
    * matches are kept until the next applyFilter.
    */
   public final void setContact(XmppContact contact) {
      this.cachedTitle = null;
      this.contact = contact;
   }
}
