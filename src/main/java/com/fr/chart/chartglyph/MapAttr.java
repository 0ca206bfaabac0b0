package com.fr.chart.chartglyph;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map: its image (optional), its named shapes, the name each shape is shown by and the map a
 * shape drills down to.
 */
public class MapAttr implements XMLable {

    public static final String XML_TAG = "MapAttr";

    private String name = "";
    /**
     * Left out of Java serialization; the XML form carries the image as a Base64 PNG.
     */
    private transient Image mapImage;
    /**
     * LinkedHashMap keeps insertion order, which shapeValuesIterator and writeXML follow.
     */
    private Map shapeValues = new LinkedHashMap();
    private Map layerTo = new HashMap();
    private Map nameToValue = new HashMap();

    public MapAttr() {
    }

    public MapAttr(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Image getMapImage() {
        return mapImage;
    }

    public void setMapImage(Image mapImage) {
        this.mapImage = mapImage;
    }

    /**
     * Adds a shape, with the name it is shown by (null: its own) and the map it drills down to.
     */
    public void addShapeValue(MapShapeValue value, String showName, String nextMap) {
        // A shape with an existing name replaces the earlier one. A null showName or nextMap
        // leaves any earlier entry for that name in place.
        shapeValues.put(value.getName(), value);
        if (showName != null) {
            nameToValue.put(value.getName(), showName);
        }
        if (nextMap != null) {
            layerTo.put(value.getName(), nextMap);
        }
    }

    /**
     * The names of the shapes, in the order they were added.
     */
    public Iterator shapeValuesIterator() {
        return shapeValues.keySet().iterator();
    }

    public MapShapeValue getShapeValue(String shapeName) {
        return (MapShapeValue) shapeValues.get(shapeName);
    }

    /**
     * The map the shape drills down to, or null.
     */
    public String getLayerTo(String shapeName) {
        return (String) layerTo.get(shapeName);
    }

    /**
     * The name the shape is shown (and its data keyed) by: its own name unless another is set.
     */
    public Object getNameToValue(String shapeName) {
        Object shown = nameToValue.get(shapeName);
        return shown == null ? shapeName : shown;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", "");
            // With no image attribute the map has no image. A decoding failure is logged and the
            // map loads without one.
            String image = reader.getAttrAsString("image", null);
            if (image != null) {
                try {
                    mapImage = ImageIO.read(new ByteArrayInputStream(Base64.decode(image)));
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        } else if (reader.isChildNode() && MapShapeValue.XML_TAG.equals(reader.getTagName())) {
            // showName and layerTo are read from the Shape tag before it is handed to
            // MapShapeValue, which reads only name, markType and points.
            String showName = reader.getAttrAsString("showName", null);
            String next = reader.getAttrAsString("layerTo", null);
            MapShapeValue value = (MapShapeValue) reader.readXMLObject(new MapShapeValue());
            addShapeValue(value, showName, next);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        if (mapImage != null) {
            try {
                // If encoding fails the error is logged and the tag is written without an image.
                writer.attr("image", Base64.encode(mapImage, "png"));
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        for (Iterator it = shapeValuesIterator(); it.hasNext(); ) {
            String shapeName = (String) it.next();
            // Same "x,y x,y" format that MapShapeValue.readXML parses.
            StringBuffer points = new StringBuffer();
            MapShapeValue value = getShapeValue(shapeName);
            for (int i = 0; i < value.getShape().length; i++) {
                points.append(i == 0 ? "" : " ").append(value.getShape()[i].x).append(',').append(value.getShape()[i].y);
            }
            // showName comes straight from nameToValue, not getNameToValue, so a name that only
            // defaults to the shape's own is not written.
            writer.startTAG(MapShapeValue.XML_TAG).attr("name", shapeName).attr("markType", value.getMarkType())
                    .attr("points", points.toString()).attr("showName", (String) nameToValue.get(shapeName))
                    .attr("layerTo", getLayerTo(shapeName)).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MapAttr cloned = (MapAttr) super.clone();
        // The maps are copied so the clone can add or drop shapes independently. The MapShapeValue
        // objects and the image are shared by both.
        cloned.shapeValues = new LinkedHashMap(shapeValues);
        cloned.layerTo = new HashMap(layerTo);
        cloned.nameToValue = new HashMap(nameToValue);
        return cloned;
    }
}
