package com.cisco.veop.sf_ui.utils;

import android.net.Uri;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The documents the app shows (legal texts, opt-in agreements) and the images of shops: loaded from
 * their source once, then kept.
 */
public class DocumentStore {

	/** A document known by its source: an http(s) URL, or an android.resource:// URI of the app's resources. */
	public static class Document {
		private String source = null;

		public void setSource(String source) {
			this.source = source;
		}
	}

	/** A loaded document: its id at the back end (0 for the app's own) and its HTML content. */
	public static class MessageContent implements Serializable {
		private static final long serialVersionUID = 1L;

		private final int id;
		private final String content;

		public MessageContent(int id, String content) {
			this.id = id;
			this.content = content;
		}

		public int getId() {
			return id;
		}

		public String getContent() {
			return content;
		}
	}

	private static final DocumentStore instance = new DocumentStore();

	/** Loaded documents by source (or back-end document type). */
	private final Map<String, MessageContent> documents = new HashMap<String, MessageContent>();

	public static DocumentStore getInstance() {
		return instance;
	}

	/** Loads the document from its source, or gives the one loaded before. */
	public MessageContent load(Document document) throws IOException {
		synchronized (documents) {
			if (documents.containsKey(document.source)) {
				return documents.get(document.source);
			}
		}
		final Uri uri = Uri.parse(document.source);
		final boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
		try (InputStream input = web ? new URL(document.source).openStream()
				: BaseApplication.getInstance().getContentResolver().openInputStream(uri)) {
			final MessageContent content = new MessageContent(0, IoUtils.readString(input));
			synchronized (documents) {
				documents.put(document.source, content);
			}
			return content;
		}
	}

	/** Gives the back end's document of a type ("DOCUMENT_TYPE_..."); null when it cannot be loaded. */
	public MessageContent load(String type) {
		synchronized (documents) {
			if (documents.containsKey(type)) {
				return documents.get(type);
			}
		}
		try {
			final JsonNode document = AppServer.getInstance().fetchDocument(type);
			final MessageContent content = new MessageContent(document.path("id").asInt(), document.path("content").asText());
			synchronized (documents) {
				documents.put(type, content);
			}
			return content;
		} catch (IOException e) {
			ErrorLogger.logException(e);
			return null;
		}
	}

	/** The document of a shop's image (its first one); null when it has none. */
	public Document getImage(DmStoreClassification classification) {
		if (classification == null || classification.images.isEmpty()) {
			return null;
		}
		final Document document = new Document();
		document.setSource(classification.images.get(0).url);
		return document;
	}

	/** Whether the shop's image was loaded already. */
	public boolean isCached(DmStoreClassification classification) {
		final Document image = getImage(classification);
		synchronized (documents) {
			return image != null && documents.containsKey(image.source);
		}
	}
}
