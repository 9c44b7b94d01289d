package com.fendalia.quakewatch.server.pdl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.IstiXmlUtils;

import gov.usgs.earthquake.product.ByteContent;
import gov.usgs.earthquake.product.FileContent;
import gov.usgs.earthquake.product.Product;
import gov.usgs.earthquake.product.ProductId;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** PdlProductConverter's branches by product type, status and content. */
class PdlProductConverterTest
{
  final PdlProductConverter conv = new PdlProductConverter(null, 16);

  static Product product(String type, String status, String... props)
  {
    final Product p = new Product(new ProductId("us", type, "us7000pdlx", new Date(1714564800000L)));
    p.setStatus(status);
    p.getProperties().put("eventsource", "us");
    for(int i=0; i<props.length; i+=2)
      p.getProperties().put(props[i], props[i+1]);
    return p;
  }

  static Product withContent(Product p, String path, String text)
  {
    p.getContents().put(path, new ByteContent(text.getBytes(StandardCharsets.UTF_8)));
    return p;
  }

  String convert(Product p)
  {
    final QWConvMsgRecord rec = conv.pdlProductToRecObj(p, null, false);
    return (rec == null) ? null : IstiXmlUtils.elementToString(rec.getDataMsgElement()).replaceAll(">\\s+<", "><");
  }

  static void assertHas(String msg, String... parts)
  {
    for(String s : parts)
      assertTrue(msg.contains(s), msg);
  }

  @Test
  void originsFromEqxmlQuakemlOrNone() throws Exception
  {
    final Path dir = Path.of("stubs/pdl-products");
    Product p = product("origin", "UPDATE");
    p.getContents().put("eqxml.xml", new FileContent(dir.resolve("60-origin-eqxml/eqxml.xml").toFile()));
    final QWConvMsgRecord rec = conv.pdlProductToRecObj(p, "us7000old", true);
    assertHas(IstiXmlUtils.elementToString(rec.getDataMsgElement()),
              "<DataMessage Action=\"Update\"", "<Origin Associate=\"us7000old\" LowPriority=\"true\">");
    assertTrue(rec.getUpdateTimeVal() == 1714564800000L && rec.getMessageNumVal() == 1714564800000L);

    p = product("internal-origin", "UPDATE");      //quakeml content, written as EQXML
    p.getContents().put("quakeml.xml", new FileContent(dir.resolve("10-origin-quakeml/quakeml.xml").toFile()));
    assertHas(convert(p), "<EQMessage xmlns=\"http://www.usgs.gov/ansseqmsg\">", "<Longitude>-117.5995</Longitude>");

    //delete without XML: Delete message with the text as comment
    assertHas(convert(withContent(product("origin", "DELETE", "eventsourcecode", "7000pdlx", "version", "4"),
                                  "", "duplicate\n event")),
              "<DataMessage Action=\"Delete\">", "<EventID>7000pdlx</EventID><Version>4</Version><Action>Delete</Action>",
              "<Comment><TypeKey>Info</TypeKey><Text>duplicate event</Text></Comment>");
    //unreadable XML, or no XML, in an update: no message
    assertNull(convert(withContent(product("origin", "UPDATE"), "eqxml.xml", "<EQMessage")));
    assertNull(convert(product("origin", "UPDATE")));
  }

  @Test
  void deletesOfShakemapDyfiTextAndLink()
  {
    assertHas(convert(withContent(product("shakemap", "DELETE", "eventsourcecode", "7000pdlx"), "", "removed")),
              "<TypeKey>ShakeMapURL</TypeKey><Version>99</Version><Action>Delete</Action><Note>removed</Note>");
    String msg = convert(product("dyfi", "DELETE"));
    assertHas(msg, "<Code>DYFI</Code><Note>Did you feel it?</Note></ProductLink>");
    msg = convert(product("scitech-text", "DELETE", "addon-code", "Summary"));
    assertHas(msg, "<Action>Delete</Action><TypeKey>Summary</TypeKey><Text></Text></Comment>");
    msg = convert(product("general-link", "DELETE", "addon-type", "momenttensorurl"));
    assertHas(msg, "<TypeKey>MomentTensorURL</TypeKey><Action>Delete</Action><Code>us7000pdlx</Code></ProductLink>");
  }

  @Test
  void updatesWithoutSourceCodeOrUrlGetFallbackLinks()
  {
    assertHas(convert(product("dyfi", "UPDATE")), "<Link>https://earthquake.usgs.gov/data/dyfi/</Link>");
    conv.setShakemapUrlPrefixStr("");     //no prefix: link from the metadata, else the fallback
    assertHas(convert(product("shakemap", "UPDATE")),
              "<Link>http://earthquake.usgs.gov/earthquakes/shakemap/global/shake/</Link>");
    assertFalse(convert(product("impact-link", "UPDATE")).contains("<Link>"));
  }

  @Test
  void byteContentOverLimitIsLeftOut()
  {
    final Product p = withContent(withContent(product("general-text", "UPDATE"), "", "short"),
                                  "notes.txt", "this is far too long");
    assertHas(convert(p), "<Text>short</Text>");
    assertHas(new PdlProductConverter(null, -1).pdlProductToRecObj(p, null, false).toArchivedForm(),
              "this is far too long", "short");
  }

  @Test
  void unknownTypeIsLinkWithUrlElseSkipped()
  {
    assertHas(convert(product("nearby-cities", "UPDATE", "url", "https://example.org/cities")),
              "<ProductLink><TypeKey>LinkURL</TypeKey><Action>Update</Action><Code>us7000pdlx</Code>",
              "<Link>https://example.org/cities</Link>");
    assertNull(convert(product("associate", "UPDATE")));
    assertNull(convert(product("phase-data", "UPDATE", "url", "")));
  }
}
