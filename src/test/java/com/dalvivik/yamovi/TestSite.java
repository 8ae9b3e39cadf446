/*
 * Runs a local Python server once per test JVM over a temporary copy of stubs/site, so tests can
 * change its tac.json without touching the sample. start blocks until the port accepts connections
 * and must come before edit, which needs the data path that start sets. Edits stay in place for
 * every later test in the same JVM.
 */
package com.dalvivik.yamovi;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Runs the stubs/ site server once per test JVM, on a copy of the sample site that tests may edit.
 */
public final class TestSite {

	public static final int PORT = 8087;
	private static Process server;
	private static Path data;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		Path folder = Files.createTempDirectory("site");
		copyTree(Paths.get("stubs/site"), folder);
		data = folder.resolve("tac.json");
		server = new ProcessBuilder("python3", "stubs/site_server.py", "--port", String.valueOf(PORT), "--data", data.toString())
				.redirectErrorStream(true).redirectOutput(new File(folder.toFile(), "server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		// Tries up to 100 connections 100 ms apart, about ten seconds in all, before giving up.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", PORT)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("site server did not start");
	}

	/** Replaces text in the served data file and marks it changed now. */
	public static void edit(String from, String to) throws Exception {
		String text = Files.readString(data);
		Files.writeString(data, text.replace(from, to));
		// Sets the time one second ahead, so the new modification time differs from the copy's
		// even where file timestamps are coarse.
		data.toFile().setLastModified(System.currentTimeMillis() + 1000);
	}

	private static void copyTree(Path from, Path to) throws Exception {
		try (var paths = Files.walk(from)) {
			// Walk yields a directory before its contents, so each target folder exists before its
			// files are copied into it.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
