/*
 * Stand-in for the USGS PDL hub transport (gov.usgs.earthquake.distribution,
 * not served by any registry here).  A product goes over the stream as:
 * ID (source, type and code as UTF strings, update time as a long), status;
 * property count, then name and value for each;
 * link count, then relation and URI for each; content count, then path
 * ("" for inline content), byte count and bytes for each.  Contents are read
 * back as ByteContent.
 */
package gov.usgs.earthquake.distribution;

import gov.usgs.earthquake.product.ByteContent;
import gov.usgs.earthquake.product.Content;
import gov.usgs.earthquake.product.Product;
import gov.usgs.earthquake.product.ProductId;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProductTransport
{
  /**
   * Writes a product to the stream.
   * @param out the stream.
   * @param product the product.
   * @throws IOException if the product cannot be written.
   */
  public static void writeProduct(DataOutputStream out,Product product) throws IOException
  {
    final ProductId id = product.getId();
    out.writeUTF(id.getSource());
    out.writeUTF(id.getType());
    out.writeUTF(id.getCode());
    out.writeLong(id.getUpdateTime().getTime());
    out.writeUTF(product.getStatus());
    out.writeInt(product.getProperties().size());
    for(Map.Entry<String,String> e : product.getProperties().entrySet())
    {
      out.writeUTF(e.getKey());
      out.writeUTF(e.getValue());
    }
    final List<String[]> linksList = new ArrayList<String[]>();
    for(Map.Entry<String,List<URI>> e : product.getLinks().entrySet())
    {
      for(URI uri : e.getValue())
        linksList.add(new String[] {e.getKey(),uri.toString()});
    }
    out.writeInt(linksList.size());
    for(String[] link : linksList)
    {
      out.writeUTF(link[0]);
      out.writeUTF(link[1]);
    }
    out.writeInt(product.getContents().size());
    for(Map.Entry<String,Content> e : product.getContents().entrySet())
    {
      final byte[] bytes;
      try(InputStream in = e.getValue().getInputStream())
      {
        bytes = in.readAllBytes();
      }
      out.writeUTF(e.getKey());
      out.writeInt(bytes.length);
      out.write(bytes);
    }
    out.flush();
  }

  /**
   * Reads a product from the stream, waiting until one arrives.
   * @param in the stream.
   * @return the product.
   * @throws IOException if the stream ends or fails.
   */
  public static Product readProduct(DataInputStream in) throws IOException
  {
    final Product product = new Product(new ProductId(in.readUTF(),in.readUTF(),
                                          in.readUTF(),new Date(in.readLong())));
    product.setStatus(in.readUTF());
    for(int i=in.readInt(); i>0; --i)
      product.getProperties().put(in.readUTF(),in.readUTF());
    for(int i=in.readInt(); i>0; --i)
    {
      product.getLinks().computeIfAbsent(in.readUTF(),
                              k -> new ArrayList<URI>()).add(URI.create(in.readUTF()));
    }
    for(int i=in.readInt(); i>0; --i)
    {
      final String pathStr = in.readUTF();
      final byte[] bytes = new byte[in.readInt()];
      in.readFully(bytes);
      product.getContents().put(pathStr,new ByteContent(bytes));
    }
    return product;
  }
}
