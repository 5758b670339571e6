/*
 * Browses a three-level city guide loaded from XML resources: top-level categories, then
 * subcategories, then places, ending in a detail form for one place. Each list file is named by
 * the id of the category chosen one level up. Every screen is rebuilt on each visit and kept in a
 * field, and commandAction routes a command by comparing the screen that fired it against those
 * fields. The parsed vectors categories, subcategories and items are also kept, so that a list's
 * selected index can be mapped back to its Category or Place. All screen changes go through
 * Navigator.show, whose static display and midlet are set in startApp.
 */
package com.quatedor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Category;
import unnamed.DetailForm;
import unnamed.AlertScreen;
import unnamed.ItemList;
import unnamed.LabelItem;
import unnamed.Navigator;
import unnamed.PhotoItem;
import unnamed.Place;
import unnamed.XmlReader;

public class CityGuideMidlet extends MIDlet implements  CommandListener {

	ItemList categoryList;
	ItemList subcategoryList;
	ItemList itemList;
	DetailForm detailForm;
	
	Command callCommand;
	Command selectCommand;
	Command backCommand;
	Command aboutCommand;
	Command bookmarkCommand;
	Command exitCommand;
	Command closeCommand;

	/**
	 * Starts as the application title from appinfo.xml and is then overwritten by openCategory and
	 * openSubcategory, so each newly built list takes the selected category's title as its
	 * heading.
	 */
	String title;
	Vector categories;
	Vector subcategories;
	Vector items;

	Display display;

	/**
	 * Commands are created once and compared by identity in commandAction. exitCommand and
	 * closeCommand share the label "Exit" but are separate objects, and both lead to exitApp.
	 */
	private void initCommands(){
		callCommand = new Command("Call", Command.SCREEN,2);
		selectCommand = new Command("Select", Command.SCREEN,2);
		backCommand = new Command("Back", Command.BACK,1);
		aboutCommand = new Command("About", Command.SCREEN,2);
		bookmarkCommand = new Command("Bookmark", Command.SCREEN,2);
		exitCommand = new Command("Exit", Command.EXIT,2);
		closeCommand = new Command("Exit", Command.EXIT,2);
	}
	/**
	 * MIDP calls startApp again on resume after a pause, so the commands and the top-level list
	 * are re-created each time.
	 */
	protected void startApp() {
		Navigator.display = Display.getDisplay(this);
		Navigator.midlet = this;
		initCommands();
		display = Display.getDisplay(this);
		Navigator.show(display, showCategories("/toplevel.xml"));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Exit and About are checked first, so they work from every screen. Back from the place list
	 * calls openCategory, which rebuilds the subcategory list from categoryList's current
	 * selection. Back from the detail form calls openSubcategory in the same way.
	 */
	public void commandAction(Command comand, Displayable disp) {
		if ((comand == exitCommand) || (comand == closeCommand)) {
			exitApp();
		}
		else if (comand == aboutCommand) {
			showAbout();
		}
		else if (disp == categoryList) {
			if ((comand == ItemList.selectItemCommand)
					|| (comand == selectCommand)) {
				this.openCategory();
			}
		}else if(disp == subcategoryList){
			if ((comand == ItemList.selectItemCommand)
					|| (comand == selectCommand)) {
				this.openSubcategory();
			}
			else if (comand == backCommand) {
				Navigator.show(display, showCategories("/toplevel.xml"));
			}
		}else if (disp == itemList) {
			if ((comand == ItemList.selectItemCommand)
					|| (comand == selectCommand)) {
				this.openItem();
			}
			else if (comand == backCommand) {
				this.openCategory();
			}
		}else if (disp == detailForm) {
			if (comand == backCommand) {
				this.openSubcategory();
			}
			else if (comand == bookmarkCommand) {
				// Bookmarking does nothing.
			}
			else if (comand == callCommand) {
				this.callPhone();
			}
		}
	}
	/**
	 * The first "category" element of appinfo.xml supplies the title. Each top-level entry is then
	 * added at its vector index, with its icon loaded from iconPath.
	 */
	public ItemList showCategories(String filePath) {
		XmlReader appinfoReader = new XmlReader("category");
		appinfoReader.load("/appinfo.xml");
		
		Category appInfo = (Category)appinfoReader.parse().elementAt(0);
		title = appInfo.title;
		categoryList = new ItemList(title,Choice.IMPLICIT,Navigator.categoryListStyle);
		categoryList.setCommandListener(this);
		categoryList.addCommand(selectCommand);
		categoryList.addCommand(closeCommand);
		categoryList.addCommand(aboutCommand);
		XmlReader reader = new XmlReader("category");
		reader.load(filePath);
		categories = reader.parse();
		
		for (int i = 0; i < categories.size(); i++) {
			Category category = (Category)categories.elementAt(i);
			try{
				categoryList.addItem(i, category.title, Image.createImage(category.iconPath),Navigator.categoryItemStyle);
			}
			catch(IOException ie){
				ie.printStackTrace();
			}
		}
		return categoryList;
	}
	/**
	 * Builds the list the same way as showCategories. The difference is that it also offers Back
	 * and Exit, and it uses the list styles rather than the category styles.
	 */
	public ItemList showSubcategories(String filePath) {
		subcategoryList = new ItemList(title,Choice.IMPLICIT,Navigator.listStyle);
		subcategoryList.setCommandListener(this);
		subcategoryList.addCommand(selectCommand);
		subcategoryList.addCommand(exitCommand);
		subcategoryList.addCommand(backCommand);
		subcategoryList.addCommand(aboutCommand);
		XmlReader reader = new XmlReader("category");
		reader.load(filePath);
		subcategories = reader.parse();
		for (int i = 0; i < subcategories.size(); i++) {
			Category subcategory = (Category)subcategories.elementAt(i);
			try{
				subcategoryList.addItem(i, subcategory.title, Image.createImage(subcategory.iconPath),Navigator.itemStyle);
			}
			catch(IOException ie){
				ie.printStackTrace();
			}
		}
		return subcategoryList;
	}

	public ItemList showItems(String filePath) {
		itemList = new ItemList(title,Choice.IMPLICIT,Navigator.listStyle);
		itemList.setCommandListener(this);
		itemList.addCommand(selectCommand);
		itemList.addCommand(backCommand);
		itemList.addCommand(exitCommand);
		itemList.addCommand(aboutCommand);

		// Every place shares the selected subcategory's icon. This reads subcategoryList's
		// selection, so it only works while that list still holds the choice that led here, as it
		// does when called from openSubcategory.
		Category category = (Category)subcategories.elementAt(this.subcategoryList.getSelectedIndex());
		String image = category.iconPath;

		XmlReader reader = new XmlReader("item");
		reader.load(filePath);
		
		items = reader.parse();
		// The try encloses the whole loop, so one failed image load stops all later places from
		// being added.
		try{
			for (int i = 0; i < items.size(); i++) {
				Place p = (Place)items.elementAt(i);
				itemList.addItem(i, p.name, Image.createImage(image), Navigator.itemStyle);
			}
		}
		catch(IOException ie){
			ie.printStackTrace();
		}
		return itemList;
	}

	public DetailForm showDetail(int index) {
		// The index must be a position in items, which is taken from the place list's selection.
		Place place = (Place)items.elementAt(index);
		detailForm = new DetailForm(place.name,Navigator.detailStyle);
		detailForm.setTitleWithStyle(place.name,Navigator.titleStyle);
		detailForm.addCommand(callCommand);
		detailForm.addCommand(backCommand);
		itemList.addCommand(selectCommand);
		detailForm.addCommand(exitCommand);
		detailForm.addCommand(aboutCommand);

		detailForm.setCommandListener(this);

		PhotoItem p = null;
		// The photo path gets a leading "/". If loading fails, p stays null and the form simply
		// has no photo.
		try {
			p = new PhotoItem(null, Image.createImage("/"+place.photoPath),
					0, null);
		}
		catch (IOException ie) {
			// The photo is optional.
		}

		// Each section appears only when its field is non-null and non-empty. It is a styled
		// label, then the text, then an empty spacer text.
		if ((null != place.address) && !place.address.equals("")) {
			LabelItem addressLabel = new LabelItem(null, "Address:");
			detailForm.addItem(addressLabel,Navigator.addressLabelStyle);
			// Example: prefix "Rue", address "Main 5", no detail and suffix "North" gives "Rue",
			// then "Rue Main 5", then "Rue Main 5 North". Without a prefix the result starts with
			// a space: " Main 5 North".
			String address = "";
			if ((null != place.addressPrefix) && !place.addressPrefix.equals("")) {
				address += place.addressPrefix;
			}
			address += (" " + place.address);
			if ((null != place.addressDetail) && !place.addressDetail.equals("")) {
				address += (" " + place.addressDetail);
			}
			if ((null != place.addressSuffix) && !place.addressSuffix.equals("")) {
				address += (" " + place.addressSuffix);
			}
			detailForm.addText(address,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}
		if ((null != place.phone) && !place.phone.equals("")) {
			LabelItem phoneLabel = new LabelItem(null, "Phone:");
			detailForm.addItem(phoneLabel,Navigator.phoneLabelStyle);
			detailForm.addText(place.phone,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}

		// Cell and fax reuse the phone label style.
		if ((null!=place.cell) && !place.cell.equals("")) {
			LabelItem cellLabel = new LabelItem(null, "Cell:");
			detailForm.addItem(cellLabel, Navigator.phoneLabelStyle);
			detailForm.addText(place.cell,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}

		if ((null!=place.fax) && !place.fax.equals("")) {
			LabelItem faxLabel = new LabelItem(null, "Fax:");
			detailForm.addItem(faxLabel, Navigator.phoneLabelStyle);
			detailForm.addText(place.fax,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}
		if ((null!=place.openHours) && !place.openHours.equals("")) {
			LabelItem openHourLabel = new LabelItem(null, "Open Hours:");
			detailForm.addItem(openHourLabel,Navigator.hoursLabelStyle);
			detailForm.addText(place.openHours,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}
		if ((null != place.description) && !place.description.equals("")) {
			LabelItem descrLabel = new LabelItem(null, "Description:");
			detailForm.addItem(descrLabel, Navigator.descriptionLabelStyle);
			detailForm.addText(place.description,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}

		if ((null!=place.email) && !place.email.equals("")) {
			LabelItem emailLabel = new LabelItem(null, "Email:");
			detailForm.addItem(emailLabel, Navigator.linkLabelStyle);
			detailForm.addText(place.email,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}
		if ((null!=place.website) && !place.website.equals("")) {
			LabelItem websiteLabel = new LabelItem(null, "Website:");
			detailForm.addItem(websiteLabel, Navigator.linkLabelStyle);
			detailForm.addText(place.website,Navigator.textStyle);
			detailForm.addText("", Navigator.spacerStyle);
		}

		// The photo is set after all the text sections are added.
		if (p != null) {
			detailForm.setPhoto(p);
		}

		return detailForm;
	}

	/**
	 * For a category id "x" the file path is "/x". The title is updated before showSubcategories
	 * so the new list is headed with it.
	 */
	private void openCategory() {
		int index = categoryList.getSelectedIndex();
		Category category = (Category)categories.elementAt(index);
		String filePath = "/" + category.id;
		title = category.title;
		Navigator.show(display, showSubcategories(filePath));
	}
	private void openSubcategory() {
		int index = subcategoryList.getSelectedIndex();
		Category category = (Category)subcategories.elementAt(index);
		String filePath = "/" + category.id;
		title = category.title;
		Navigator.show(display, showItems(filePath));
	}
	private void openItem() {
		Navigator.show(display, showDetail(itemList.getSelectedIndex()));
	}
	private void exitApp() {
		notifyDestroyed();
	}
	/**
	 * The number comes from itemList's current selection, which still matches the place shown in
	 * the detail form. A true result from platformRequest means the MIDlet must exit before the
	 * call can go ahead, so exitApp follows.
	 */
	private void callPhone() {
		String phone = ((Place)items.elementAt(itemList.getSelectedIndex())).phone;

		try {
			if (platformRequest("tel:"+phone)) {
				exitApp();
			}
		}
		catch (ConnectionNotFoundException ie) {
			AlertScreen errorAlert = new AlertScreen("Error",
					ie.getMessage(), null, AlertType.INFO);
			errorAlert.setTimeout(3000);
			Navigator.show(display, errorAlert);
		}
	}
	/**
	 * The About alert closes itself after 3000 ms.
	 */
	private void showAbout() {
		AlertScreen anAlert = new AlertScreen("About",
				"Smart Guide for Java Phones "
				+ "Developed by Acme Mobile Co. \r\n  Version 1.00",
				null, AlertType.INFO);
		anAlert.setTimeout(3000);
		Navigator.show(display, anAlert);
	}

}
