/*
 * Reads a raw text resource once, in the constructor, into a map from keyword to resolved color
 * int, then matches display names against those keywords. The resource is read line by line: a
 * line starting with '#' selects one of the named color resources, and each later line is a
 * keyword given that color. findColor returns the color of a keyword found inside a name, or the
 * green default when none matches.
 */
package quaterix.growth.colors;

import android.content.res.Resources;

import quaterix.growth.succulent.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;

public class ColorPalette {

	/**
	 * Keyword to color int; the first color a keyword is given is kept.
	 */
	private HashMap colorsByKey = new HashMap();
	private int defaultColor;
	
	public ColorPalette(Resources res){
		defaultColor = res.getColor(R.color.succulent_green);
		try {
			InputStream is=res.openRawResource(R.raw.succulent_color);
			InputStreamReader isr = new InputStreamReader(is,"utf-8");
			BufferedReader reader = new BufferedReader(isr);
			// Keywords that appear before any '#' line are stored with 0.
			int color=0;
			String line = null;
			// Lines starting with '#' select the color for the keywords that follow them
			while ((line = reader.readLine()) != null) {
				if(line.startsWith("#")){
					String colorString = line.substring(1);
					// A '#' name matching none of these branches leaves color unchanged, so the
					// keywords after it keep the previous color.
					if("succulent_white".equals(colorString))color=res.getColor(R.color.succulent_white);
					else if("succulent_black".equals(colorString))color=res.getColor(R.color.succulent_black);
					else if("succulent_purple".equals(colorString))color=res.getColor(R.color.succulent_purple);
					else if("succulent_blue".equals(colorString))color=res.getColor(R.color.succulent_blue);
					else if("succulent_green".equals(colorString))color=res.getColor(R.color.succulent_green);
					else if("succulent_yellow".equals(colorString))color=res.getColor(R.color.succulent_yellow);
					else if("succulent_orange".equals(colorString))color=res.getColor(R.color.succulent_orange);
					else if("succulent_red".equals(colorString))color=res.getColor(R.color.succulent_red);
					else if("succulent_pink".equals(colorString))color=res.getColor(R.color.succulent_pink);
				}else if(!colorsByKey.containsKey(line)){
					// A keyword listed first under #succulent_red and again under #succulent_blue
					// stays red.
					colorsByKey.put(line, color);
				}
			}
			reader.close();
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		
	}
	
	/**
	 * Matches by substring, so key "rose" matches "moonrose". If several keys occur in the name,
	 * the one returned follows HashMap iteration order. A null name throws NullPointerException.
	 */
	public int findColor(final String name){
		for(String key: (Set<String>)colorsByKey.keySet()){
			if(name.contains(key)){
				return (Integer) colorsByKey.get(key);
			}
		}
		return defaultColor;
	}
}
