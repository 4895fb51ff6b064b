/*
 * Reuses the shared conference content provider unchanged under this package.
 */
package com.galvotor.dellsolconf.contentproviders;

public class ConferenceProvider extends com.galvotor.contentproviders.ConferenceProvider {
}
