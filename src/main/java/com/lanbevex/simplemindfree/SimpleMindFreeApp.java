/*
 * Application subclass whose handler registration defers entirely to MainApplication and adds
 * nothing of its own.
 */
package com.lanbevex.simplemindfree;

import com.lanbevex.simplemind.MainApplication;

public class SimpleMindFreeApp extends MainApplication
{
	public SimpleMindFreeApp() {
	}

	// Implementation
	//
	@Override
	public void registerHandlers() {

		super.registerHandlers();
	}
}
