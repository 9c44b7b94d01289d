package com.fendalia.omutil;

import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPointList;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.dataAccess.shape.EsriPolylineList;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class IstiShpInputStream reads the geometry of an ESRI shape (.shp)
 * file into a graphics list holding one graphic per record, in record
 * order (so that row 'i' of the DBF table goes with graphic 'i').  Points
 * become small squares; the parts of a polyline or polygon record become
 * one graphic (polygon holes are left unfilled).
 */
public class IstiShpInputStream
{
  private final InputStream inStm;

  /**
   * Creates a reader for the given .shp stream.
   * @param inStm the input stream for the .shp file.
   */
  public IstiShpInputStream(InputStream inStm)
  {
    this.inStm = inStm;
  }

  /**
   * Reads the shapes.
   * @param index the record index from the .shx file (byte offsets in
   * 'index[0]'), or null to read the records one after another.
   * @return A point, polyline or polygon list, per the file's shape type.
   * @throws IOException if the stream cannot be read.
   */
  public EsriGraphicList getGeometry(int[][] index) throws IOException
  {
    final ByteBuffer buf = ByteBuffer.wrap(inStm.readAllBytes());
    final int type = buf.order(ByteOrder.LITTLE_ENDIAN).getInt(32) % 10;
    final EsriGraphicList list = (type == 1 || type == 8) ? new EsriPointList() :
                 ((type == 3) ? new EsriPolylineList() : new EsriPolygonList());
    final int numRecs = (index != null) ? index[0].length : Integer.MAX_VALUE;
    int pos = 100;
    for(int i=0; i<numRecs; ++i)
    {
      if(index != null)
        pos = index[0][i];
      if(pos + 8 > buf.limit())
        break;
      final int len = buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
      list.add(readShape(buf.order(ByteOrder.LITTLE_ENDIAN), pos + 8));
      pos += 8 + len;
    }
    return list;
  }

  /**
   * Makes the graphic for one record.
   * @param b the file contents (little-endian order).
   * @param off offset of the record contents.
   * @return The graphic (an empty list for a null shape).
   */
  private static OMGraphic readShape(ByteBuffer b, int off)
  {
    final int type = b.getInt(off) % 10;
    if(type == 1)
      return new OMRect(b.getDouble(off+12),b.getDouble(off+4),-2,-2,2,2);
    final OMGraphicList listObj = new OMGraphicList();
    if(type == 8)
    {    //multipoint
      for(int i=0, n=b.getInt(off+36); i<n; ++i)
      {
        listObj.add(new OMRect(b.getDouble(off+48+16*i),
                                             b.getDouble(off+40+16*i),-2,-2,2,2));
      }
      return listObj;
    }
    if(type != 3 && type != 5)
      return listObj;             //null (or unsupported) shape
    final int numParts = b.getInt(off+36), numPoints = b.getInt(off+40);
    final int ptsOff = off + 44 + 4*numParts;
    final double[][] parts = new double[numParts][];
    for(int p=0; p<numParts; ++p)
    {
      final int from = b.getInt(off+44+4*p);
      final int to = (p+1 < numParts) ? b.getInt(off+48+4*p) : numPoints;
      final double[] ll = parts[p] = new double[2*(to-from)];
      for(int k=from; k<to; ++k)
      {  //lat/lon pairs from x/y pairs
        ll[2*(k-from)] = b.getDouble(ptsOff+16*k+8);
        ll[2*(k-from)+1] = b.getDouble(ptsOff+16*k);
      }
    }
    return new PartsGraphic(parts,type == 5);
  }

  /**
   * A polyline or polygon made of one or more parts of lat/lon points.
   * Polygon parts are filled with the even-odd rule, so holes stay open.
   */
  private static class PartsGraphic extends OMGraphic
  {
    private final double[][] parts;
    private final boolean closedFlag;

    PartsGraphic(double[][] parts, boolean closedFlag)
    {
      this.parts = parts;
      this.closedFlag = closedFlag;
    }

    public boolean generate(Projection proj)
    {
      if(proj == null)
        return false;
      final Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
      final double centerLon = proj.getCenter().getX();
      for(double[] ll : parts)
      {
        double lonU = 0.0, prevLon = 0.0;
        for(int i=0; i+1<ll.length; i+=2)
        {  //keep each longitude within 180 degrees of the one before
          lonU = (i == 0) ? centerLon + Projection.wrap(ll[1] - centerLon) :
                                          lonU + Projection.wrap(ll[i+1] - prevLon);
          prevLon = ll[i+1];
          final Point2D pt = proj.forward(ll[i],lonU,true);
          if(i == 0)
            path.moveTo(pt.getX(),pt.getY());
          else
            path.lineTo(pt.getX(),pt.getY());
        }
        if(closedFlag && ll.length > 0)
          path.closePath();
      }
      shape = path;
      return true;
    }
  }
}
