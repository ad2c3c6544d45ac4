/*
 * Manages up to three email input rows backed by the emails string list, with address suggestions
 * loaded once from CacheDatabaseHelper and shared by every row's drop-down. A row's trailing icon
 * shows "add" on the last row while fewer than three rows exist and the row is unfocused or empty.
 * Otherwise it shows a cross that clears the text, or removes the row once the text is empty.
 * setHidingDefault shows a default email in empty rows or blanks it out, and saveEmails writes the
 * entered addresses back to the cache.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.db.bean.EmailAddress;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.view.CommonEmailInput;

import java.util.ArrayList;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailViewHolder> {

	/**
	 * The row limit: with two rows the last one offers add, and with three rows every row shows
	 * the cross.
	 */
	private final int maxCount = 3;
	private ArrayList<EmailAddress> suggestions;
	private ArrayList<String> emails = new ArrayList<>();
	private String defaultEmail;
	private boolean hidingDefault = false;

	private Context context;

	public EmailAdapter(Context context) {
		this.context = context;
		// Seeds the first row with the current defaultEmail, which is still null here because only
		// setDefaultEmail assigns it.
		addDefaultEmail(0);
		suggestions = CacheDatabaseHelper.getInstance(context).getEmails();
	}

	@Override
	public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		EmailViewHolder holder = new EmailViewHolder(LayoutInflater.from(context).inflate(
				R.layout.layout_simle_input, parent, false));
		holder.input.setAdapter(new EmailSuggestionAdapter(suggestions, context));
		return holder;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void addDefaultEmail(int position) {
		// While the default is hidden, no row is inserted and only a refresh happens.
		if (!hidingDefault) {
			this.emails.add(position, defaultEmail);
		}
		notifyDataSetChanged();
	}

	public void setEmail(int position, String email) {
		emails.set(position, email);
		notifyItemChanged(position);
	}

	@Override
	public void onBindViewHolder(final EmailViewHolder holder, int position) {
		// the last row shows an "add" icon while more rows may be added, the others a clear icon
		if (holder.getAdapterPosition() == getItemCount() - 1 && getItemCount() < maxCount
				&& (!holder.input.isFocused() || TextUtils.isEmpty(holder.input.getText()))) {
			holder.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_add_black_18dp, 0);
		} else {
			holder.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_grey, 0);
		}
		// Detaches the previous watcher before setText, so loading this row's value does not write
		// through a watcher bound to an old position.
		holder.input.removeTextChangedListener(holder.watcher);
		holder.input.setText(emails.get(holder.getAdapterPosition()));
		holder.watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the backing list in step with what the user types, using the holder's
				// current position.
				emails.set(holder.getAdapterPosition(), s.toString());

				if (holder.getAdapterPosition() == getItemCount() - 1 && getItemCount() < maxCount
						&& (!holder.input.isFocused() || TextUtils.isEmpty(holder.input.getText()))) {
					holder.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_add_black_18dp, 0);
				} else {
					holder.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_grey, 0);
				}
			}
		};
		holder.input.addTextChangedListener(holder.watcher);
		holder.input.setListener(new CommonEmailInput.OnOptionClickListener() {
			@Override
			public void onOptionClick() {
				if (holder.getAdapterPosition() == getItemCount() - 1 && getItemCount() < maxCount
						&& (!holder.input.isFocused() || TextUtils.isEmpty(holder.input.getText()))) {
					// Inserts a new row right after this one, holding the default email.
					addDefaultEmail(holder.getAdapterPosition() + 1);
				} else {
					if (!TextUtils.isEmpty(holder.input.getText())) {
						holder.input.setText("");
					} else {
						// The last remaining row is never removed, only cleared.
						if (getItemCount() > 1) {
							removeEmail(holder.getAdapterPosition());
						}
					}
				}
			}
		});
	}

	public void setDefaultEmail(String email) {
		defaultEmail = email;
	}

	public void saveEmails(ArrayList<String> emails) {
		// With no cached addresses the list is inserted as new; otherwise
		// CacheDatabaseHelper.saveEmails receives both the new list and the cached one.
		if (CommonUtils.INSTANCE.isListEmpty(suggestions)) {
			CacheDatabaseHelper.getInstance(context)
					.insertEmailAddresses(emails);
		} else {
			CacheDatabaseHelper.getInstance(context)
					.saveEmails(emails, suggestions);
		}
	}

	public void setHidingDefault(boolean hidingDefault) {
		// Without a default email there is nothing to show or hide, so the flag stays unchanged.
		if (TextUtils.isEmpty(defaultEmail)) {
			return;
		}
		this.hidingDefault = hidingDefault;
		if (!CommonUtils.INSTANCE.isListEmpty(emails)) {
			if (!hidingDefault) {
				// Showing: every empty row is filled with the default.
				for (int index = 0; index < emails.size(); index++) {
					if (TextUtils.isEmpty(emails.get(index))) {
						emails.set(index, defaultEmail);
					}
				}
			} else {
				// Hiding: rows equal to the default are blanked, so [default, x] becomes ["", x].
				for (int index = 0; index < emails.size(); index++) {
					String email = emails.get(index);
					if (!TextUtils.isEmpty(email) && email.equals(defaultEmail)) {
						emails.set(index, "");
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	public void removeEmail(int position) {
		emails.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return emails.size();
	}

	/**
	 * Drop-down source for one input row: filters the shared address list by case-insensitive
	 * prefix and draws each match with a background that depends on its position.
	 */
	public static class EmailSuggestionAdapter extends BaseAdapter implements Filterable {

		private ArrayList<EmailAddress> allEntries;
		private ArrayList<EmailAddress> filtered;
		private Filter filter;
		private Context context;

		public EmailSuggestionAdapter(ArrayList<EmailAddress> emailAddresses, Context context) {
			this.allEntries = emailAddresses;
			this.context = context;
		}

		public EmailAddress getSuggestion(int position) {
			return filtered.get(position);
		}

		@Override
		public int getCount() {
			// filtered stays null until the first filter run, and becomes null again after an
			// empty constraint.
			return CommonUtils.INSTANCE.isListEmpty(filtered) ? 0 : filtered.size();
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new Filter() {
					@Override
					public CharSequence convertResultToString(Object resultValue) {
						return ((EmailAddress) resultValue).getAddress();
					}

					@Override
					protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults results = new FilterResults();
						// An empty constraint leaves values null and count 0, which clears the
						// suggestions.
						if (!TextUtils.isEmpty(constraint)) {
							String constraintStr = constraint.toString().toLowerCase();
							ArrayList<EmailAddress> matchedItems = new ArrayList<>();
							if (!TextUtils.isEmpty(constraintStr)) {
								for (EmailAddress entry : allEntries) {
									// Case-insensitive prefix match: "ab" matches an address
									// beginning with "Ab".
									if (entry.getAddress().toLowerCase().startsWith(constraintStr)) {
										matchedItems.add(entry);
									}
								}
							}

							results.values = matchedItems;
							results.count = matchedItems.size();
						}

						return results;
					}

					@Override
					protected void publishResults(CharSequence constraint, FilterResults results) {
						// Android's Filter runs performFiltering off the main thread and this
						// method on it, so the list is swapped here; no match invalidates the
						// drop-down.
						filtered = (ArrayList<EmailAddress>) results.values;
						if (results.count > 0) {
							notifyDataSetChanged();
						} else {
							notifyDataSetInvalidated();
						}
					}
				};
			}
			return filter;
		}

		@Override
		public Object getItem(int position) {
			return getSuggestion(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_simple_spinner_dropdown, parent, false);
			}
			// Backgrounds round off the group: a single match uses the full shape, otherwise the
			// first is top, the last bottom and the rest plain, so three matches get top, plain,
			// bottom.
			if (getCount() == 1) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login));
			} else if (position == 0) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_top));
			} else if (position == getCount() - 1) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_bottom));
			} else {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_login_plain));
			}
			((TextView) convertView).setText(getSuggestion(position).getAddress());
			return convertView;
		}
	}

	public static class EmailViewHolder extends RecyclerView.ViewHolder {

		public CommonEmailInput input;
		/**
		 * Kept so the next bind can detach it before attaching a new one.
		 */
		public TextWatcher watcher;

		public EmailViewHolder(View itemView) {
			super(itemView);
			// The root of the inflated layout is itself the CommonEmailInput.
			input = (CommonEmailInput) itemView;
		}
	}
}
