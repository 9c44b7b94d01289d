package com.fendalia.util;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.omutil.JsonMapLayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files as map layers open them through FileUtils: a local file, else a class-path resource. */
class UtilFilesTest
{
  private static String loadJsonLayer(String fileNameStr)
  {
    final Properties props = new Properties();
    props.setProperty("fault.linesFile", fileNameStr);
    props.setProperty("fault.locKey", "trace");
    props.setProperty("fault.debug", "false");
    final JsonMapLayer layer = new JsonMapLayer();
    layer.setProperties("fault", props);
    layer.reloadData();
    return layer.getErrorString();
  }

  @Test
  void jsonLayerReadsItsLinesFileFromDiskOrClassPath(@TempDir Path dir) throws Exception
  {
    final Path fileObj = dir.resolve("fault.json");
    Files.writeString(fileObj, "{\"trace\":[[34.0,-118.0],[34.5,-118.5]]}");
    assertNull(loadJsonLayer(fileObj.toString()));
    assertNull(loadJsonLayer("com/fendalia/util/UtilFilesTest-fault.json"));
    assertTrue(loadJsonLayer(dir.resolve("missing.json").toString()).startsWith("Unable to open"));
  }
}
