/*
 * Handles "map_layerto": it decodes the map name, looks up its MapAttr and returns JSON. The JSON
 * holds the name, a one-entry imageBounds array and pathMap with the outline path of each named
 * shape. The image entry has the image size, the image in embedded form and the image as a PNG
 * data URI. dealShapePaths builds the outlines with a ColorSelect4Shape prepared on the map image,
 * and pathMap2JSONArray turns them into key/path pairs. If the map or its image is missing,
 * nothing is written.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

/**
 * 返回图层各个形状的点坐标
 *
 */
public class ChartMapLayerAction implements ActionCMD
{
	/**
	 * Radius in pixels of the circle drawn for point markers.
	 */
	private static final double RSIZE = 5;
		public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception
		{			
			JSONObject json = new JSONObject();
			
			String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(request, "mapName"));
			MapAttr mapAttr = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);

			if(mapAttr == null || mapAttr.getMapImage() == null){
				return;
			}
			Image img = mapAttr.getMapImage();
			// The JPanel only serves as the ImageObserver that getWidth and getHeight require.
			int width = img.getWidth(new JPanel());
			int height = img.getHeight(new JPanel());
			ColorSelect4Shape cs4s = new ColorSelect4Shape();
			// cs4s must be given the image before dealShapePaths asks it for click paths.
			cs4s.makesureImage(img);
			JSONArray ja = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("mapName", mapName);
			jo.put("mapWidth",width);
			jo.put("mapHeight",height);
			jo.put("onie", ChartBaseUtils.addImageAsEmb(img));
	        jo.put("onsrc",new StringBuffer().append("data:image/png;base64,").append(Base64.encode(img, "png")).toString());			
	        ja.put(jo);//只有一个图片
	         
			json.put("mapName",mapName );
			json.put("imageBounds", ja);
			json.put("pathMap", pathMap2JSONArray(this.dealShapePaths(mapAttr, cs4s)));	
			
	        // The writer is closed after flushing, so nothing more can be written to the response.
	        PrintWriter writer = WebUtils.createPrintWriter(response);
	        writer.print(json);
	        writer.flush();
	        writer.close();
		}
		
		/**
		 * Entries are keyed by MapShapeValue name, not by the iterator key. Null values are
		 * skipped, and a later shape with the same name replaces an earlier one.
		 */
		private HashMap dealShapePaths(MapAttr mapAttr, ColorSelect4Shape cs4s){
			HashMap map  = new HashMap();
			for(Iterator it = mapAttr.shapeValuesIterator(); it.hasNext();){
				String name = (String)it.next();
				MapShapeValue mpv = mapAttr.getShapeValue(name);
				if(mpv == null){
					continue;
				}
				Point[] points  = mpv.getShape();
				
				if(mpv.getMarkType() == MapShapeValue.MARK_POINT  ){ //小图标
					//点
		            GeneralPath pointPath = new GeneralPath();
		            // A point marker becomes a circle of radius RSIZE centred on its first point.
		            // For (20, 30) the arc's bounds are x 15, y 25, width 10, height 10, swept a
		            // full 360 degrees and appended unconnected to the moveTo.
		            pointPath.moveTo((float) points[0].getX(), (float) points[0].getY());
		            double x = points[0].getX() - RSIZE, y = points[0].getY() - RSIZE;
		            pointPath.append(new Arc2D.Double(x, y, RSIZE * 2, RSIZE * 2, 0, 360, Arc2D.OPEN), false);
		            map.put(mpv.getName(), pointPath);
				}else{ //面
					// For an area, each stored point acts as a click on the image, and the region
					// path cs4s selects for it is appended, so one shape can gather several
					// regions.
					GeneralPath path = new GeneralPath();
					for(int i = 0; i < points.length; i ++){
						cs4s.makesureClickPoint(points[i].getX(), points[i].getY());
						path.append(cs4s.getSelectedPath(), false);
					}
					map.put(mpv.getName(),path);
				}
			}
			return map;
		}
	
		/**
		 * Entry order follows HashMap iteration, so it is not fixed between calls.
		 */
		private JSONArray pathMap2JSONArray(HashMap pathMap) throws JSONException{
			JSONArray ja = new JSONArray();
			
			for(Object key : pathMap.keySet()){
				String shapeName  = Utils.objectToString(key);
				GeneralPath path = (GeneralPath)pathMap.get(shapeName);
				JSONObject jo =  new JSONObject();
				jo.put("key", shapeName);
				jo.put("path",ChartBaseUtils.generalPath2JS(path));
				ja.put(jo);
			}
			return ja;
		}
		
		public String getCMD()
		{
			return "map_layerto";
		}	

}
