/*
 * Builds the app's catalogue of stock icons. Each icon is entered in the shared IconCache under a
 * small and a large name, and most are also appended to the inherited names list that defines the
 * icon set. The constructor registers the icons, fixes three featured names and then derives
 * orderedNames from an optional order file; that step must come after registration, because only
 * names already in names are kept. Sizes are switched by text substitution in resizeName, so an
 * icon's large key is its small name with "48" replaced by "96". A static field holds the most
 * recently constructed object, and getInstance creates one on first use.
 */
package com.lanbevex.simplemind;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.AlignmentIds;
import unnamed.AppFiles;
import unnamed.IconCache;
import unnamed.ImageList;

/**
 * List of stock icons available in the app.
 */
public class StockIcons extends ImageList {
	/**
	 * Set by the constructor itself, before the lists are filled, so any direct new StockIcons()
	 * replaces the object getInstance returns.
	 */
	public static StockIcons instance;
	/**
	 * Display order: registered names listed in the order file come first, then every remaining
	 * registered name in registration order.
	 */
	public final ArrayList<String> orderedNames;
	/**
	 * Fixed short list set up by initFeaturedNames; its entries are not checked against names.
	 */
	public final ArrayList<String> featuredNames;
	
	/**
	 * Selects which of an icon's two resource ids a name refers to; resizeName converts a name
	 * between the two.
	 */
	public static enum IconSize 
	{
		Small,
		Large;
		
		/**
		 * Returns a new array of both constants in declaration order, like values().
		 */
		static public IconSize[] realValues() {
			return new IconSize[] { Small, Large };
		}
	}
	/**
	 * Order matters: registerIcons fills names before loadOrder filters the order file against it.
	 * Run the other way round, loadOrder would find names empty and keep nothing.
	 */
	public StockIcons() {
		instance = this;
		this.orderedNames = new ArrayList<String>();
		featuredNames = new ArrayList<String>();
		registerIcons();
		initFeaturedNames();
		loadOrder();
	}
	
	/**
	 * Creates the object on the first call; later calls return whatever instance the last
	 * constructor stored.
	 */
	public static StockIcons getInstance() {
		if (instance == null)
			instance = new StockIcons();
		return instance;
	}
	
	// Registers the image resources without adding the name to the icon list
	public final void registerIcon(final String name, final int smallResId, final int largeResId) {
		// The small id is stored under the name as given and the large id under its resized name,
		// e.g. "ic8_48_key" and "ic8_96_key"; such an icon resolves by name but takes no part in
		// the list or its order.
		IconCache.getInstance().putResource(name, smallResId);
		IconCache.getInstance().putResource(resizeName(name, IconSize.Large), largeResId);
	}

	public final void addStockIcon(final String name, final int smallResId, final int largeResId) {
		// Appends the name first, so names.size() - 1 below is the index of this new entry and
		// getNameAt yields its large key. A name added twice would appear twice in names.
		names.add(name);
		IconCache.getInstance().putResource(name, smallResId);
		IconCache.getInstance().putResource(getNameAt(names.size() - 1, IconSize.Large), largeResId);
	}

	/**
	 * Call order fixes each icon's index in names and therefore the fallback order of
	 * orderedNames.
	 */
	private void registerIcons() {
		// First call, so "ic8_48_ok" gets index 0 and "ic8_48_delete" on the next line index 1.
		addStockIcon("ic8_48_ok", AlignmentIds.ic8_48_ok, AlignmentIds.ic8_96_ok);
		addStockIcon("ic8_48_delete", AlignmentIds.ic8_48_delete, AlignmentIds.ic8_96_delete);
		addStockIcon("ic8_48_todo", AlignmentIds.ic8_48_todo, AlignmentIds.ic8_96_todo);
		addStockIcon("ic8_48_time",  AlignmentIds.ic8_48_time, AlignmentIds.ic8_96_time);
		addStockIcon("ic8_48_hourglass", AlignmentIds.ic8_48_hourglass, AlignmentIds.ic8_96_hourglass);
		addStockIcon("ic8_48_calendar", AlignmentIds.ic8_48_calendar, AlignmentIds.ic8_96_calendar);
		addStockIcon("ic8_48_bell", AlignmentIds.ic8_48_bell, AlignmentIds.ic8_96_bell);
		addStockIcon("ic8_48_question", AlignmentIds.ic8_48_question, AlignmentIds.ic8_96_question);
		addStockIcon("ic8_48_information", AlignmentIds.ic8_48_information, AlignmentIds.ic8_96_information);
		addStockIcon("ic8_48_warning", AlignmentIds.ic8_48_warning, AlignmentIds.ic8_96_warning);
		addStockIcon("ic8_48_high_priority", AlignmentIds.ic8_48_high_priority, AlignmentIds.ic8_96_high_priority);
		addStockIcon("ic8_48_create", AlignmentIds.ic8_48_create, AlignmentIds.ic8_96_create);
		addStockIcon("ic8_48_favorite", AlignmentIds.ic8_48_favorite, AlignmentIds.ic8_96_favorite);
		addStockIcon("ic8_48_target", AlignmentIds.ic8_48_target, AlignmentIds.ic8_96_target);
		addStockIcon("ic8_48_green_flag", AlignmentIds.ic8_48_green_flag, AlignmentIds.ic8_96_green_flag);
		addStockIcon("ic8_48_yellow_flag", AlignmentIds.ic8_48_yellow_flag, AlignmentIds.ic8_96_yellow_flag);
		addStockIcon("ic8_48_red_flag", AlignmentIds.ic8_48_red_flag, AlignmentIds.ic8_96_red_flag);
		addStockIcon("ic8_48_finish_flag", AlignmentIds.ic8_48_finish_flag, AlignmentIds.ic8_96_finish_flag);
		addStockIcon("ic8_48_plus", AlignmentIds.ic8_48_plus, AlignmentIds.ic8_96_plus);
		addStockIcon("ic8_48_minus", AlignmentIds.ic8_48_minus, AlignmentIds.ic8_96_minus);
		addStockIcon("ic8_48_key", AlignmentIds.ic8_48_key, AlignmentIds.ic8_96_key);
		addStockIcon("ic8_48_lock", AlignmentIds.ic8_48_lock, AlignmentIds.ic8_96_lock);
		addStockIcon("ic8_48_unlock", AlignmentIds.ic8_48_unlock, AlignmentIds.ic8_96_unlock);
		addStockIcon("ic8_48_trash", AlignmentIds.ic8_48_trash, AlignmentIds.ic8_96_trash);
		addStockIcon("ic8_48_thumbs_up", AlignmentIds.ic8_48_thumbs_up, AlignmentIds.ic8_96_thumbs_up);
		addStockIcon("ic8_48_thumbs_down", AlignmentIds.ic8_48_thumbs_down, AlignmentIds.ic8_96_thumbs_down);
		addStockIcon("ic8_48_handshake", AlignmentIds.ic8_48_handshake, AlignmentIds.ic8_96_handshake);
		addStockIcon("ic8_48_arrow_up", AlignmentIds.ic8_48_arrow_up, AlignmentIds.ic8_96_arrow_up);
		addStockIcon("ic8_48_arrow_down", AlignmentIds.ic8_48_arrow_down, AlignmentIds.ic8_96_arrow_down);
		addStockIcon("ic8_48_arrow_left", AlignmentIds.ic8_48_arrow_left, AlignmentIds.ic8_96_arrow_left);
		addStockIcon("ic8_48_arrow_right", AlignmentIds.ic8_48_arrow_right, AlignmentIds.ic8_96_arrow_right);
		addStockIcon("ic8_48_arrow_divide", AlignmentIds.ic8_48_arrow_divide, AlignmentIds.ic8_96_arrow_divide);
		addStockIcon("ic8_48_arrow_join", AlignmentIds.ic8_48_arrow_join, AlignmentIds.ic8_96_arrow_join);
		addStockIcon("ic8_48_emoticon_happy", AlignmentIds.ic8_48_emoticon_happy, AlignmentIds.ic8_96_emoticon_happy);
		addStockIcon("ic8_48_emoticon_lol", AlignmentIds.ic8_48_emoticon_lol, AlignmentIds.ic8_96_emoticon_lol);
		addStockIcon("ic8_48_emoticon_wink", AlignmentIds.ic8_48_emoticon_wink, AlignmentIds.ic8_96_emoticon_wink);
		addStockIcon("ic8_48_neutral", AlignmentIds.ic8_48_neutral, AlignmentIds.ic8_96_neutral);
		addStockIcon("ic8_48_emoticon_sad", AlignmentIds.ic8_48_emoticon_sad, AlignmentIds.ic8_96_emoticon_sad);
		addStockIcon("ic8_48_emoticon_crying", AlignmentIds.ic8_48_emoticon_crying, AlignmentIds.ic8_96_emoticon_crying);
		addStockIcon("ic8_48_emoticon_heart", AlignmentIds.ic8_48_emoticon_heart, AlignmentIds.ic8_96_emoticon_heart);
		addStockIcon("ic8_48_cake", AlignmentIds.ic8_48_cake, AlignmentIds.ic8_96_cake);
		addStockIcon("ic8_48_party_baloon", AlignmentIds.ic8_48_party_baloon, AlignmentIds.ic8_96_party_baloon);
		addStockIcon("ic8_48_user_male", AlignmentIds.ic8_48_user_male, AlignmentIds.ic8_96_user_male);
		addStockIcon("ic8_48_user_male_2", AlignmentIds.ic8_48_user_male_2, AlignmentIds.ic8_96_user_male_2);
		addStockIcon("ic8_48_user_female", AlignmentIds.ic8_48_user_female, AlignmentIds.ic8_96_user_female);
		addStockIcon("ic8_48_user_female_2", AlignmentIds.ic8_48_user_female_2, AlignmentIds.ic8_96_user_female_2);
		addStockIcon("ic8_48_graduation_cap", AlignmentIds.ic8_48_graduation_cap, AlignmentIds.ic8_96_graduation_cap);
		addStockIcon("ic8_48_user_officer", AlignmentIds.ic8_48_user_officer, AlignmentIds.ic8_96_user_officer);
		addStockIcon("ic8_48_user_finance", AlignmentIds.ic8_48_user_finance, AlignmentIds.ic8_96_user_finance);
		addStockIcon("ic8_48_user_worker", AlignmentIds.ic8_48_user_worker, AlignmentIds.ic8_96_user_worker);
		addStockIcon("ic8_48_car", AlignmentIds.ic8_48_car, AlignmentIds.ic8_96_car);
		addStockIcon("ic8_48_truck", AlignmentIds.ic8_48_truck, AlignmentIds.ic8_96_truck);
		addStockIcon("ic8_48_airplane", AlignmentIds.ic8_48_airplane, AlignmentIds.ic8_96_airplane);
		addStockIcon("ic8_48_compass", AlignmentIds.ic8_48_compass, AlignmentIds.ic8_96_compass);
		addStockIcon("ic8_48_steering", AlignmentIds.ic8_48_steering, AlignmentIds.ic8_96_steering);
		addStockIcon("ic8_48_anchor", AlignmentIds.ic8_48_anchor, AlignmentIds.ic8_96_anchor);
		addStockIcon("ic8_48_find", AlignmentIds.ic8_48_find, AlignmentIds.ic8_96_find);
		addStockIcon("ic8_48_wall", AlignmentIds.ic8_48_wall, AlignmentIds.ic8_96_wall);
		addStockIcon("ic8_48_hammer", AlignmentIds.ic8_48_hammer, AlignmentIds.ic8_96_hammer);
		addStockIcon("ic8_48_sword", AlignmentIds.ic8_48_sword, AlignmentIds.ic8_96_sword);
		addStockIcon("ic8_48_crown", AlignmentIds.ic8_48_crown, AlignmentIds.ic8_96_crown);
		addStockIcon("ic8_48_bang", AlignmentIds.ic8_48_bang, AlignmentIds.ic8_96_bang);
		addStockIcon("ic8_48_award", AlignmentIds.ic8_48_award, AlignmentIds.ic8_96_award);
		addStockIcon("ic8_48_light_on", AlignmentIds.ic8_48_light_on, AlignmentIds.ic8_96_light_on);
		addStockIcon("ic8_48_light_off", AlignmentIds.ic8_48_light_off, AlignmentIds.ic8_96_light_off);
		addStockIcon("ic8_48_balance", AlignmentIds.ic8_48_balance, AlignmentIds.ic8_96_balance);
		addStockIcon("ic8_48_banknotes", AlignmentIds.ic8_48_banknotes, AlignmentIds.ic8_96_banknotes);
		addStockIcon("ic8_48_coins", AlignmentIds.ic8_48_coins, AlignmentIds.ic8_96_coins);
		addStockIcon("ic8_48_shopping_cart", AlignmentIds.ic8_48_shopping_cart, AlignmentIds.ic8_96_shopping_cart);
		addStockIcon("ic8_48_chart_pie", AlignmentIds.ic8_48_chart_pie, AlignmentIds.ic8_96_chart_pie);
		addStockIcon("ic8_48_chart_bar", AlignmentIds.ic8_48_chart_bar, AlignmentIds.ic8_96_chart_bar);
		addStockIcon("ic8_48_chart_up", AlignmentIds.ic8_48_chart_up, AlignmentIds.ic8_96_chart_up);
		addStockIcon("ic8_48_chart_down", AlignmentIds.ic8_48_chart_down, AlignmentIds.ic8_96_chart_down);
		addStockIcon("ic8_48_pencil", AlignmentIds.ic8_48_pencil, AlignmentIds.ic8_96_pencil);
		addStockIcon("ic8_48_measure", AlignmentIds.ic8_48_measure, AlignmentIds.ic8_96_measure);
		addStockIcon("ic8_48_calculator", AlignmentIds.ic8_48_calculator, AlignmentIds.ic8_96_calculator);
		addStockIcon("ic8_48_cut", AlignmentIds.ic8_48_cut, AlignmentIds.ic8_96_cut);
		addStockIcon("ic8_48_blackboard", AlignmentIds.ic8_48_blackboard, AlignmentIds.ic8_96_blackboard);
		addStockIcon("ic8_48_book_open", AlignmentIds.ic8_48_book_open, AlignmentIds.ic8_96_book_open);
		addStockIcon("ic8_48_film", AlignmentIds.ic8_48_film, AlignmentIds.ic8_96_film);
		addStockIcon("ic8_48_youtube", AlignmentIds.ic8_48_youtube, AlignmentIds.ic8_96_youtube);
		addStockIcon("ic8_48_music", AlignmentIds.ic8_48_music, AlignmentIds.ic8_96_music);
		addStockIcon("ic8_48_microphone", AlignmentIds.ic8_48_microphone, AlignmentIds.ic8_96_microphone);
		addStockIcon("ic8_48_camera", AlignmentIds.ic8_48_camera, AlignmentIds.ic8_96_camera);
		addStockIcon("ic8_48_tablet", AlignmentIds.ic8_48_tablet, AlignmentIds.ic8_96_tablet);
		addStockIcon("ic8_48_laptop", AlignmentIds.ic8_48_laptop, AlignmentIds.ic8_96_laptop);
		addStockIcon("ic8_48_home", AlignmentIds.ic8_48_home, AlignmentIds.ic8_96_home);
		addStockIcon("ic8_48_shop", AlignmentIds.ic8_48_shop, AlignmentIds.ic8_96_shop);
		addStockIcon("ic8_48_clinic", AlignmentIds.ic8_48_clinic, AlignmentIds.ic8_96_clinic);
		addStockIcon("ic8_48_pill", AlignmentIds.ic8_48_pill, AlignmentIds.ic8_96_pill);
		addStockIcon("ic8_48_football", AlignmentIds.ic8_48_football, AlignmentIds.ic8_96_football);
		addStockIcon("ic8_48_sport", AlignmentIds.ic8_48_sport, AlignmentIds.ic8_96_sport);
		addStockIcon("ic8_48_running", AlignmentIds.ic8_48_running, AlignmentIds.ic8_96_running);
		addStockIcon("ic8_48_id_card", AlignmentIds.ic8_48_id_card, AlignmentIds.ic8_96_id_card);
		addStockIcon("ic8_48_phone", AlignmentIds.ic8_48_phone, AlignmentIds.ic8_96_phone);
		addStockIcon("ic8_48_email", AlignmentIds.ic8_48_email, AlignmentIds.ic8_96_email);
		addStockIcon("ic8_48_attach", AlignmentIds.ic8_48_attach, AlignmentIds.ic8_96_attach);
		addStockIcon("ic8_48_folder", AlignmentIds.ic8_48_folder, AlignmentIds.ic8_96_folder);
		addStockIcon("ic8_48_document", AlignmentIds.ic8_48_document, AlignmentIds.ic8_96_document);
		addStockIcon("ic8_48_note", AlignmentIds.ic8_48_note, AlignmentIds.ic8_96_note);
		addStockIcon("ic8_48_tools", AlignmentIds.ic8_48_tools, AlignmentIds.ic8_96_tools);
		addStockIcon("ic8_48_puzzle", AlignmentIds.ic8_48_puzzle, AlignmentIds.ic8_96_puzzle);
		addStockIcon("ic8_48_gift", AlignmentIds.ic8_48_gift, AlignmentIds.ic8_96_gift);
		addStockIcon("ic8_48_roadworks", AlignmentIds.ic8_48_roadworks, AlignmentIds.ic8_96_roadworks);
		addStockIcon("ic8_48_recycle", AlignmentIds.ic8_48_recycle, AlignmentIds.ic8_96_recycle);
		addStockIcon("ic8_48_globe", AlignmentIds.ic8_48_globe, AlignmentIds.ic8_96_globe);
		addStockIcon("ic8_48_wine", AlignmentIds.ic8_48_wine, AlignmentIds.ic8_96_wine);
		addStockIcon("ic8_48_coffee", AlignmentIds.ic8_48_coffee, AlignmentIds.ic8_96_coffee);
		addStockIcon("ic8_48_food", AlignmentIds.ic8_48_food, AlignmentIds.ic8_96_food);
		addStockIcon("ic8_48_chili_pepper", AlignmentIds.ic8_48_chili_pepper, AlignmentIds.ic8_96_chili_pepper);
		addStockIcon("ic8_48_tree", AlignmentIds.ic8_48_tree, AlignmentIds.ic8_96_tree);
		addStockIcon("ic8_48_clover", AlignmentIds.ic8_48_clover, AlignmentIds.ic8_96_clover);
		addStockIcon("ic8_48_cat", AlignmentIds.ic8_48_cat, AlignmentIds.ic8_96_cat);
		addStockIcon("ic8_48_dog", AlignmentIds.ic8_48_dog, AlignmentIds.ic8_96_dog);
		addStockIcon("ic8_48_bird", AlignmentIds.ic8_48_bird, AlignmentIds.ic8_96_bird);
		addStockIcon("ic8_48_bug", AlignmentIds.ic8_48_bug, AlignmentIds.ic8_96_bug);
		addStockIcon("ic8_48_bumblebee", AlignmentIds.ic8_48_bumblebee, AlignmentIds.ic8_96_bumblebee);
		addStockIcon("ic8_48_dolphin", AlignmentIds.ic8_48_dolphin, AlignmentIds.ic8_96_dolphin);
		addStockIcon("ic8_48_elephant", AlignmentIds.ic8_48_elephant, AlignmentIds.ic8_96_elephant);
		addStockIcon("ic8_48_ladybird", AlignmentIds.ic8_48_ladybird, AlignmentIds.ic8_96_ladybird);
		addStockIcon("ic8_48_lion", AlignmentIds.ic8_48_lion, AlignmentIds.ic8_96_lion);
		addStockIcon("ic8_48_owl", AlignmentIds.ic8_48_owl, AlignmentIds.ic8_96_owl);
		addStockIcon("ic8_48_snail", AlignmentIds.ic8_48_snail, AlignmentIds.ic8_96_snail);
		addStockIcon("ic8_48_alligator", AlignmentIds.ic8_48_alligator, AlignmentIds.ic8_96_alligator);
		addStockIcon("ic8_48_flower", AlignmentIds.ic8_48_flower, AlignmentIds.ic8_96_flower);
		addStockIcon("ic8_48_summer", AlignmentIds.ic8_48_summer, AlignmentIds.ic8_96_summer);
		addStockIcon("ic8_48_autumn", AlignmentIds.ic8_48_autumn, AlignmentIds.ic8_96_autumn);
		addStockIcon("ic8_48_winter", AlignmentIds.ic8_48_winter, AlignmentIds.ic8_96_winter);
		addStockIcon("ic8_48_cloud", AlignmentIds.ic8_48_cloud, AlignmentIds.ic8_96_cloud);
		addStockIcon("ic8_48_partly_cloudy", AlignmentIds.ic8_48_partly_cloudy, AlignmentIds.ic8_96_partly_cloudy);
		addStockIcon("ic8_48_rain", AlignmentIds.ic8_48_rain, AlignmentIds.ic8_96_rain);
		addStockIcon("ic8_48_dry", AlignmentIds.ic8_48_dry, AlignmentIds.ic8_96_dry);
		// The ten circled entries take consecutive indices, so without an order file they stay
		// together in 0 to 9 order.
		addStockIcon("ic8_48_circled_0", AlignmentIds.ic8_48_circled_0, AlignmentIds.ic8_96_circled_0);
		addStockIcon("ic8_48_circled_1", AlignmentIds.ic8_48_circled_1, AlignmentIds.ic8_96_circled_1);
		addStockIcon("ic8_48_circled_2", AlignmentIds.ic8_48_circled_2, AlignmentIds.ic8_96_circled_2);
		addStockIcon("ic8_48_circled_3", AlignmentIds.ic8_48_circled_3, AlignmentIds.ic8_96_circled_3);
		addStockIcon("ic8_48_circled_4", AlignmentIds.ic8_48_circled_4, AlignmentIds.ic8_96_circled_4);
		addStockIcon("ic8_48_circled_5", AlignmentIds.ic8_48_circled_5, AlignmentIds.ic8_96_circled_5);
		addStockIcon("ic8_48_circled_6", AlignmentIds.ic8_48_circled_6, AlignmentIds.ic8_96_circled_6);
		addStockIcon("ic8_48_circled_7", AlignmentIds.ic8_48_circled_7, AlignmentIds.ic8_96_circled_7);
		addStockIcon("ic8_48_circled_8", AlignmentIds.ic8_48_circled_8, AlignmentIds.ic8_96_circled_8);
		addStockIcon("ic8_48_circled_9", AlignmentIds.ic8_48_circled_9, AlignmentIds.ic8_96_circled_9);
		addStockIcon("ic8_48_dropbox", AlignmentIds.ic8_48_dropbox, AlignmentIds.ic8_96_dropbox);
		addStockIcon("ic8_48_google_drive", AlignmentIds.ic8_48_google_drive, AlignmentIds.ic8_96_google_drive);
		addStockIcon("ic8_48_facebook", AlignmentIds.ic8_48_facebook, AlignmentIds.ic8_96_facebook);
		// Registered only: this name gets cache entries but no slot in names, so getOrderedNames
		// never lists it and loadOrder drops it even if the order file names it.
		registerIcon("ic8_48_twitter", AlignmentIds.ic8_48_twitter, AlignmentIds.ic8_96_twitter);
		addStockIcon("ic8_48_linkedin", AlignmentIds.ic8_48_linkedin, AlignmentIds.ic8_96_linkedin);
		// Like the registered-only entry above, resolvable through the cache but absent from names
		// and orderedNames; the same holds for the next line.
		registerIcon("ic8_48_skype", AlignmentIds.ic8_48_skype, AlignmentIds.ic8_96_skype);
		registerIcon("ic8_48_google_plus", AlignmentIds.ic8_48_google_plus, AlignmentIds.ic8_96_google_plus);
		// Back to addStockIcon, so this name takes the next index after the last added entry,
		// skipping the registered-only ones.
		addStockIcon("ic8_48_instagram", AlignmentIds.ic8_48_instagram, AlignmentIds.ic8_96_instagram);
		addStockIcon("ic8_48_pinterest", AlignmentIds.ic8_48_pinterest, AlignmentIds.ic8_96_pinterest);
		addStockIcon("ic8_48_whatsapp", AlignmentIds.ic8_48_whatsapp, AlignmentIds.ic8_96_whatsapp);
		addStockIcon("ic8_48_snapchat", AlignmentIds.ic8_48_snapchat, AlignmentIds.ic8_96_snapchat);
		addStockIcon("ic8_48_print", AlignmentIds.ic8_48_print, AlignmentIds.ic8_96_print);
		addStockIcon("ic8_48_wifi", AlignmentIds.ic8_48_wifi, AlignmentIds.ic8_96_wifi);
		
		// Entries from here on are appended after the earlier block, so they come last in the
		// default order and show up even when the order file does not list them.
		addStockIcon("ic8_48_black_hat", AlignmentIds.ic8_48_black_hat, AlignmentIds.ic8_96_black_hat);
		addStockIcon("ic8_48_blue_hat", AlignmentIds.ic8_48_blue_hat, AlignmentIds.ic8_96_blue_hat);
		addStockIcon("ic8_48_green_hat", AlignmentIds.ic8_48_green_hat, AlignmentIds.ic8_96_green_hat);
		addStockIcon("ic8_48_red_hat", AlignmentIds.ic8_48_red_hat, AlignmentIds.ic8_96_red_hat);
		addStockIcon("ic8_48_white_hat", AlignmentIds.ic8_48_white_hat, AlignmentIds.ic8_96_white_hat);
		addStockIcon("ic8_48_yellow_hat", AlignmentIds.ic8_48_yellow_hat, AlignmentIds.ic8_96_yellow_hat);
		addStockIcon("ic8_48_apple_fruit", AlignmentIds.ic8_48_apple_fruit, AlignmentIds.ic8_96_apple_fruit);
		addStockIcon("ic8_48_pear", AlignmentIds.ic8_48_pear, AlignmentIds.ic8_96_pear);
		addStockIcon("ic8_48_banana", AlignmentIds.ic8_48_banana, AlignmentIds.ic8_96_banana);
		addStockIcon("ic8_48_lighthouse", AlignmentIds.ic8_48_lighthouse, AlignmentIds.ic8_96_lighthouse);
		addStockIcon("ic8_48_sea_waves", AlignmentIds.ic8_48_sea_waves, AlignmentIds.ic8_96_sea_waves);
		addStockIcon("ic8_48_alps", AlignmentIds.ic8_48_alps, AlignmentIds.ic8_96_alps);
		addStockIcon("ic8_48_campfire", AlignmentIds.ic8_48_campfire, AlignmentIds.ic8_96_campfire);
		addStockIcon("ic8_48_swimming", AlignmentIds.ic8_48_swimming, AlignmentIds.ic8_96_swimming);
		addStockIcon("ic8_48_kicking", AlignmentIds.ic8_48_kicking, AlignmentIds.ic8_96_kicking);
		addStockIcon("ic8_48_family", AlignmentIds.ic8_48_family, AlignmentIds.ic8_96_family);
		addStockIcon("ic8_48_boy", AlignmentIds.ic8_48_boy, AlignmentIds.ic8_96_boy);
		addStockIcon("ic8_48_girl", AlignmentIds.ic8_48_girl, AlignmentIds.ic8_96_girl);
		addStockIcon("ic8_48_children", AlignmentIds.ic8_48_children, AlignmentIds.ic8_96_children);
		addStockIcon("ic8_48_baby", AlignmentIds.ic8_48_baby, AlignmentIds.ic8_96_baby);
		addStockIcon("ic8_48_briefcase", AlignmentIds.ic8_48_briefcase, AlignmentIds.ic8_96_briefcase);
		addStockIcon("ic8_48_cabinet", AlignmentIds.ic8_48_cabinet, AlignmentIds.ic8_96_cabinet);
		addStockIcon("ic8_48_filter", AlignmentIds.ic8_48_filter, AlignmentIds.ic8_96_filter);
		addStockIcon("ic8_48_firewall", AlignmentIds.ic8_48_firewall, AlignmentIds.ic8_96_firewall);
		addStockIcon("ic8_48_shield", AlignmentIds.ic8_48_shield, AlignmentIds.ic8_96_shield);
		addStockIcon("ic8_48_swiss_knife", AlignmentIds.ic8_48_swiss_knife, AlignmentIds.ic8_96_swiss_knife);
		addStockIcon("ic8_48_thermometer", AlignmentIds.ic8_48_thermometer, AlignmentIds.ic8_96_thermometer);
		addStockIcon("ic8_48_water", AlignmentIds.ic8_48_water, AlignmentIds.ic8_96_water);
		// Last registration; loadOrder's fill loop appends unlisted names up to and including this
		// one.
		addStockIcon("ic8_48_construction", AlignmentIds.ic8_48_construction, AlignmentIds.ic8_96_construction);
	}

	public String resizeName(String name, IconSize newSize) {
		// String.replace swaps every occurrence, so "ic8_48_ok" becomes "ic8_96_ok" for Large and
		// turns back for Small; a name without the token is returned unchanged.
		if (newSize == IconSize.Large)
			return name.replace("48", "96");
		else
			return name.replace("96", "48");
	}
	
	public final String getNameAt(int i, IconSize size) {
		// Resizes the name stored at index i, as returned by getName.
		return resizeName(getName(i), size);
	}

	public final void initFeaturedNames() {
		// All three names are also added by registerIcons through addStockIcon, so they resolve in
		// IconCache; each call appends again, so a second call would duplicate them.
		featuredNames.add("ic8_48_question");
		featuredNames.add("ic8_48_information");
		featuredNames.add("ic8_48_emoticon_happy");
	}
	
	public ArrayList<String> getFeaturedNames() {
		// Returns the live list, not a copy, so changes made by one caller are seen by every later
		// caller.
		return featuredNames;
	}

	public final void loadOrder() {
		// Cleared first so a repeated call rebuilds the order from scratch.
		orderedNames.clear();
		try {
			AppFiles appFiles = AppFiles.getInstance();
			// Reads one icon name per line, decoded as UTF-8, from the app's private files.
			FileInputStream stream = appFiles.openPrivateInput("ordered-stock-icons.txt");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String name = reader.readLine();
				while (name != null) {
					// Lines that are not registered stock names are skipped; a name listed twice
					// is added twice.
					if (names.contains(name))
						orderedNames.add(name);
					name = reader.readLine();
				}
			}
			finally {
				// Closes the stream even when reading fails midway.
				stream.close();
			}
		}
		catch (Exception err) {
			// A missing file or a read error keeps whichever names were read so far; the loop
			// below then completes the list.
			; // Use unsorted images already set
		}

		for (String name : names) {
			if (!orderedNames.contains(name))
				orderedNames.add(name);
		}
	}
	/**
	 * Returns the live list that loadOrder refills in place, so callers holding it see a reload.
	 */
	public ArrayList<String> getOrderedNames() {
		return orderedNames;
	}
}
