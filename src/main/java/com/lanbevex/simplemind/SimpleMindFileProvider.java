/*
 * Declares a content provider that adds nothing to FileProviderBase.
 */
package com.lanbevex.simplemind;

import unnamed.FileProviderBase;

public class SimpleMindFileProvider extends FileProviderBase
{
}
