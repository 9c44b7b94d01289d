/*
 * Loads a JSON list of seismic networks from a URL and keeps a map from upper-cased network code
 * to name, so getName can turn a code into a readable name. getInstance builds one shared instance
 * on first use and loads it from the default URL before publishing it through the volatile field.
 * load fills the map that getName reads, so names are only available after a load has run. A code
 * that is unknown, or was skipped during loading, comes back from getName unchanged apart from
 * upper-casing.
 */
package com.fendalia.quakewatch.util;

import com.google.gson.Gson;
import com.fendalia.quakewatch.event.QWEventUtils;
import com.fendalia.quakewatch.logging.LoggerFactory;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class FdsnNetworks {

	private static volatile FdsnNetworks _fdsnNetworks;

	/**
	 * The volatile field is read once into a local; a new instance is stored only after its load
	 * has finished.
	 */
	public static FdsnNetworks getInstance() {
		FdsnNetworks fdsnNetworks = _fdsnNetworks;

		if (fdsnNetworks == null) {
			fdsnNetworks = new FdsnNetworks();
			fdsnNetworks.load(DEFAULT_URL);
			_fdsnNetworks = fdsnNetworks;
		}

		return fdsnNetworks;
	}

	private static final Logger logger = LoggerFactory.getLogger(FdsnNetworks.class);

	/**
	 * Upper-cases both stored and looked-up codes so that, for example, "ge" and "GE" hit the same
	 * entry.
	 */
	private static String getKey(String code) {
		return code.toUpperCase();
	}

	/**
	 * Loads from args[0], or from the default URL when no argument is given; the only output is
	 * the logging done during the load.
	 */
	public static void main(String[] args) {
		String url = null;
		if (args.length >= 1) {
			url = args[0];
		}
		FdsnNetworks fdsnNetworks = new FdsnNetworks();
		fdsnNetworks.load(url);
	}

	private final Map<String, String> fdsnNetworksMap = new HashMap<String, String>();

	/**
	 * Falls back to the upper-cased code itself, so an unknown "xx" returns "XX" rather than null.
	 */
	public String getName(String fdsnCode) {
		fdsnCode = getKey(fdsnCode);

		String name = fdsnNetworksMap.get(fdsnCode);
		if (name == null) {
			name = fdsnCode;
		}

		return name;
	}

	private static final String DEFAULT_URL = "http://www.fdsn.org/ws/networks/1/query";

	/**
	 * Each top-level JSON value is treated as a list of network objects; any exception is printed
	 * and ends the load, keeping the entries already added.
	 */
	public void load(String url) {
		if (url == null) {
			url = DEFAULT_URL;
		}

		try {
			try (Reader reader = new InputStreamReader(QWEventUtils.createURL(url).openStream(), StandardCharsets.UTF_8)) {
				Gson gson = new Gson();
				@SuppressWarnings("unchecked")
				Map<String, Object> networksMap = gson.fromJson(reader, Map.class);
				if (networksMap == null) {
					logger.error("could not read networks");
					return;
				}

				for (Object networkBlock : networksMap.values()) {
					List<?> networks = QWUtils.getList(networkBlock);
					for (Object networkObj : networks) {
						Map<?, ?> networksDim = QWUtils.getMap(networkObj);

						// only networks that are still active
						String end_date = QWUtils.getString(networksDim.get("end_date"));
						// A missing end date is kept, as is "2599-12-31", the value the code
						// treats as still active; any other end date is skipped.
						if (end_date != null && !end_date.equals("2599-12-31")) {
							continue;
						}

						String fdsn_code = QWUtils.getString(networksDim.get("fdsn_code"));
						if (fdsn_code == null || fdsn_code.isEmpty()) {
							logger.error("could not determine the fdsn_code: {}", networksDim);
							continue;
						}
						fdsn_code = getKey(fdsn_code);

						String name = QWUtils.getString(networksDim.get("name"));
						if (name == null || name.isEmpty()) {
							logger.error("could not determine the name: {}", networksDim);
							continue;
						}

						// If a code appears more than once, the first name stays; a different
						// later name is only logged as an error.
						String nameExisting = fdsnNetworksMap.get(fdsn_code);
						if (nameExisting == null) {
							fdsnNetworksMap.put(fdsn_code, name);
							logger.info("{} {}", fdsn_code, name);
							continue;
						}
						if (!nameExisting.equals(name)) {
							logger.error("{} - {} does not match previous {}", fdsn_code, name, nameExisting);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
