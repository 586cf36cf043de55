/*
 * Shows a fixed list of languages in a table and ticks those in the current selection. Each cell
 * reports its toggle back through languageToggle, which keeps the selection in step. setLanguages
 * seeds the selection from outside, and the Done button hands it to the delegate as one
 * newline-joined string before popping the screen.
 */
package com.belvidex;

import android.text.TextUtils;

import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UIBarButtonItem;
import com.obbebex.uikit.UIControlEvents;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UITableViewDataSource;
import com.obbebex.uikit.UITableViewDelegate;
import com.obbebex.uikit.UIViewController;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguagesViewController extends UIViewController implements UITableViewDataSource, UITableViewDelegate, LanguageToggleDelegate
{
	public LanguagesEditDelegate delegate;

	@Override
	public void viewDidLoad()
	{
		super.viewDidLoad();

		UIBarButtonItem doneBtn = new UIBarButtonItem();
		doneBtn.initWithTitle("Done");
		doneBtn.addTarget_action_for(this, selector("handleDoneBtnPressed(_:)"), UIControlEvents.touchUpInside);

		navigationItem.setLeftBarButtonItem(doneBtn);
	}

	/**
	 * The joined string keeps selection order, not table order: seeding German and Thai and then
	 * switching on Arabic gives German, Thai, Arabic on three lines. The screen is popped even
	 * when no delegate is set.
	 */
	void handleDoneBtnPressed(NSObject sender)
	{
		GlobalFunctions.print("handleDoneBtnPressed");
		if (delegate != null)
		{
			String language = TextUtils.join("\n", selectedLanguages);
			delegate.languageEditDone(language);
		}

		navigationController().popViewController(true);
	}

    NSArray languages = NSArray.arrayWithObjects("Arabic","German","Polish","Bulgarian","Greek","Portuguese","Chinese (simplified)","Hebrew","Romanian","Chinese (traditional)","Hindi","Russian","Croatian","Hungarian","Serbian","Czech","Indonesian","Slovak","Danish","Italian","Slovenian","Dutch","Japanese","Spanish","English","Korean","Swedish","Estonian","Latvian","Thai","Filipino","Lithuanian","Turkish","Finnish","Malay","Ukrainian","French","Norwegian","Vietnamese");


    @Override
	public int tableView_tableView_numberOfRowsInSection(UITableView tableView, int section)
	{
		// The row count comes from the same array that cellForRowAtIndexPath indexes, so every row
		// index it is asked for stays in range.
		return languages.count();
	}

	public void setLanguages(String[] languages)
	{
		// Clearing first makes this a replace, not a merge; an empty array leaves nothing
		// selected.
		selectedLanguages.clear();
		selectedLanguages.addAll(Arrays.asList(languages));
	}

    ArrayList<String> selectedLanguages = new ArrayList<>();

	@Override
	public UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView tableView, NSIndexPath indexPath)
	{
		// The cast expects the table to hand back a LanguageCell for this identifier.
		LanguageCell cell = (LanguageCell) tableView.dequeueReusableCellWithIdentifier("languageCell");
		String language = (String) languages.objectAtIndex(indexPath.row());
        cell.languageText.text(language);

		// The tick is read from the current selection, so toggles made on this screen still show
		// after a cell is reused.
		cell.setSelected(selectedLanguages.contains(language));
		cell.delegate = this;

		return cell;
	}

	@Override
	public void languageToggle(String selectedItem, boolean isOn)
	{
		if (isOn)
		{
			selectedLanguages.add(selectedItem);
		}
		else
		{
			// Switching a language off removes one matching entry by value.
			selectedLanguages.remove(selectedItem);
		}
	}
}
