package com.cisco.veop.sf_ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.vodafone.pearlandroid.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The operator's web pages the app links to (help, contact form, legal texts), configured in the
 * app's resource raw/deep_links: {"DEEP_LINK_...": {"url": "..."}}.
 */
public class DeepLinks {

	/** A configured link. */
	public static class DeepLink {
		public String url;
	}

	private static DeepLinks instance = null;

	private final JsonNode links;

	public static synchronized DeepLinks getInstance() {
		if (instance == null) {
			instance = new DeepLinks();
		}
		return instance;
	}

	private DeepLinks() {
		JsonNode read = JsonMapper.getObjectMapper().createObjectNode();
		try (InputStream input = BaseApplication.getInstance().getResources().openRawResource(R.raw.deep_links)) {
			read = JsonMapper.getObjectMapper().readTree(input);
		} catch (IOException e) {
			ErrorLogger.logException(e);
		}
		links = read;
	}

	/** The link of the reference; null when none is configured. */
	public DeepLink getDeepLink(String ref) {
		final String url = links.path(ref).path("url").asText("");
		if (url.isEmpty()) {
			return null;
		}
		final DeepLink link = new DeepLink();
		link.url = url;
		return link;
	}

	/** Opens the link's page in the device's web browser. */
	public void open(DeepLink link) {
		final Context context = BaseApplication.getInstance();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ErrorLogger.logException(e);
		}
	}
}
