/*
 * Compiles SCSS to CSS in two stages through FashionHost: process turns the source into
 * JavaScript, and getCssCode evaluates that JavaScript into the CSS text. doExecute first has the
 * config provider prepare its options file, then calls runBuild once for a single input file, or
 * once per non-partial .scss file when the input is a directory. runBuild gives each build a fresh
 * host pointed at that options file and writes both the JavaScript and the CSS. The slicer flag is
 * kept on the shared config provider rather than on the task.
 */
package com.sencha.tools.fashion.ant;

import com.sencha.ant.BaseAntTask;
import com.sencha.logging.SenchaLogManager;
import com.sencha.tools.fashion.FashionConfigProvider;
import com.sencha.tools.fashion.FashionHost;
import com.sencha.util.FileUtil;
import com.sencha.util.PathUtil;
import com.sencha.util.StringUtil;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;

public class FashionTask extends BaseAntTask {
	private static final Logger _logger = SenchaLogManager.getLogger("fashion-compiler");

	private FashionConfigProvider _configProvider = new FashionConfigProvider();

	private String _file;
	private String _toFile;
	private String _toJsFile;

	@Override
	protected void doExecute() {
		// This runs before any build because each runBuild hands the provider's options file path
		// to its host.
		_configProvider.prepareConfigFile();

		File inputFile = new File(_file);

		// In directory mode every .scss found, partials (_name.scss) aside, is written flat into the
		// _toFile directory by bare name. Example: x/y/site.scss gives <toFile>/site.css and
		// <toFile>/site.css.js.
		if (inputFile.isDirectory()) {
			List<File> files = FileUtil.getAllFilesByExtension(inputFile.getAbsolutePath(), ".scss");

			for (File scssFile : files) {
				String name = scssFile.getName();
				if (name.startsWith("_")) {
					continue;
				}
				// replace swaps every ".scss" in the name, so a.scss.scss becomes a.css.css.
				name = name.replace(".scss", ".css");
				File outputFile = new File(_toFile, name);
				File jsFile = new File(_toFile, name + ".js");

				runBuild(
					PathUtil.getCanonicalPath(scssFile),
					PathUtil.getCanonicalPath(outputFile),
					PathUtil.getCanonicalPath(jsFile)
				);
			}
		} else {
			// For one file, _toFile is the CSS path itself and the JavaScript lands beside the
			// input, so site.scss gives site.scss.js.
			runBuild(_file, _toFile, _file + ".js");
		}
	}

	private void runBuild(String inputFile, String outputFile, String jsFile) {
		// Doubled separators can appear when a path is joined from pieces.
		inputFile = PathUtil.removeDuplicatePathSeparators(inputFile);
		outputFile = PathUtil.removeDuplicatePathSeparators(outputFile);
		jsFile = PathUtil.removeDuplicatePathSeparators(jsFile);

		_logger.info("building sass from {} to {}", inputFile, outputFile);

		// A new host per call, so no host state carries from one file to the next.
		FashionHost host = new FashionHost();
		host.setConfigFilePath(PathUtil.getCanonicalPath(_configProvider.getOptionsFile()));

		long start = System.currentTimeMillis();
		String jsCode = host.process(inputFile);
		long end = System.currentTimeMillis();
		// Milliseconds divided by 1000.0, so a 1250 ms run logs 1.25.
		_logger.debug("Compilation completed in {} sec.", ((end - start) / 1000.0));

		// The JavaScript stage output is written only when a path was given; the CSS is written
		// either way.
		if (!StringUtil.isNullOrEmpty(jsFile)) {
			FileUtil.writeFile(jsFile, jsCode);
		}

		start = System.currentTimeMillis();
		String compiled = host.getCssCode(jsCode);
		end = System.currentTimeMillis();
		_logger.debug("Evaluation completed in {} sec.", ((end - start) / 1000.0));

		FileUtil.writeFile(outputFile, compiled);
	}

	public String getFile() {
		return _file;
	}

	public void setFile(String file) {
		_file = file;
		_toJsFile = _file + ".js";
	}

	public String getToFile() {
		return _toFile;
	}

	public void setToFile(String toFile) {
		_toFile = toFile;
	}

	public boolean getSlicer() {
		return _configProvider.getSlicer();
	}

	public void setSlicer(boolean slicer) {
		_configProvider.setSlicer(slicer);
	}
}
