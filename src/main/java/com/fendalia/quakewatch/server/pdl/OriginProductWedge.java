package com.fendalia.quakewatch.server.pdl;

import gov.usgs.ansseqmsg.EQMessage;
import gov.usgs.earthquake.eqxml.EQMessageParser;
import gov.usgs.earthquake.event.Converter;
import gov.usgs.earthquake.product.Product;
import gov.usgs.util.StreamUtils;

import java.io.InputStream;

/**
 * A class to convert the contents of a product between eqxml, quakeml and
 * cube formats.
 *
 */
public class OriginProductWedge
{
	/** Product input type for the eqxml format. */
	public static final String INPUT_TYPE_EQXML = "eqxml.xml";
	/** Product input type for the quakeml format. */
	public static final String INPUT_TYPE_QUAKEML = "quakeml.xml";

	/** Product output type for the eqxml format. */
	public static final String OUTPUT_TYPE_EQXML = "eqxml.xml";
	/** product output type for the quakeml format. */
	public static final String OUTPUT_TYPE_QUAKEML = "quakeml.xml";
	/** Product output value for the Cube format. */
	public static final String OUTPUT_TYPE_CUBE = "cube.txt";

	/** A list of the accepted input types for a product. */
	public static final String[] INPUT_TYPES = {INPUT_TYPE_EQXML, INPUT_TYPE_QUAKEML};

	/** The default value for the output format. */
	public static final String DEFAULT_OUTPUT_FORMAT = OUTPUT_TYPE_EQXML;

	/**
	 * Must equal one of the OUTPUT_TYPE_* values for conversion to produce output. The match uses
	 * String.equals, so case matters and any other value yields null. A null value makes
	 * conversion throw.
	 */
	private String outputFormat = DEFAULT_OUTPUT_FORMAT;

	/**
	 * Initially set the output format.
	 * @param outFmtStr An initial value for the output format.
	 */
	public OriginProductWedge(String outFmtStr){
		// The value is stored unchecked.
		outputFormat = outFmtStr;
	}

	/**
	 * Create a new wedge instance.
	 */
	public OriginProductWedge(){
	}

	/**
	 * Convert a product to the set output format.
	 * @param product The product to convert to the output format.
	 * @return A array of bytes containing the converted product, or null
	 * if no accepted input type was found.
	 * @throws Exception If there's a problem.
	 */
	public byte[] convertProductToArray(Product product) throws Exception{
		// An empty string means no accepted input was found. The order of INPUT_TYPES sets
		// priority, so a product holding both eqxml and quakeml content is read as eqxml.
		String input = "";

		// Try to find the input format type.
		for(int i = 0, length = INPUT_TYPES.length; i < length; ++i){
			if (product.getContents().containsKey(INPUT_TYPES[i])){
				input = INPUT_TYPES[i];
				break;
			}
		}

		// Check to see if a matching input type was found.
		byte[] ret = null;
		// A product with neither content key returns null without opening any stream.
		if (input.length() > 0){
			ret = convert(product, input);
		}

		return ret;
	}

	/**
	 * Convert a product to the set output format.
	 * @param product The product to convert to the output format.
	 * @return A string containing the converted product.
	 * @throws Exception If there's a problem.
	 */
	public String convertProductToString(Product product) throws Exception{
		byte[] btArr = convertProductToArray(product);
		// This decodes with the platform default charset, matching the default-charset getBytes()
		// calls used to build the array.
		return (btArr != null)? new String(btArr) : null;
	}

	/**
	 * Convert a product from an input type to the set output format.
	 * @param product The product to be converted.
	 * @param input The input type.
	 * @return A array of bytes containing the converted product.
	 * @throws Exception If there's a problem.
	 */
	private byte[] convert(Product product, String input) throws Exception{
		// Get the input stream.
		InputStream is = product.getContents().get(input).getInputStream();
		try {

		// Only values from INPUT_TYPES reach here, so the final null return applies only to some
		// other key.
		if (input.equals(INPUT_TYPE_EQXML)){
			// Input type is eqxml.
			EQMessage eqMessage = EQMessageParser.parse(is);
			return eqxmlConvert(eqMessage);
		}
		else if (input.equals(INPUT_TYPE_QUAKEML)){
			// Input type is quakeml.
			byte[] data = StreamUtils.readStream(is);
			return quakemlConvert(new String(data));
		}
		} finally {
			is.close();
		}

		return null;
	}

	/**
	 * Convert a eqxml product to the set output format.
	 * @param msg The eqxml product to be converted.
	 * @return The converted eqxml product, or null if the output type
	 * is unknown.
	 * @throws Exception If there's a problem.
	 */
	private byte[] eqxmlConvert(EQMessage msg) throws Exception{
		// Make a new converter.
		Converter converter = new Converter();
		// Convert based on output format type.
		if (outputFormat.equals(OUTPUT_TYPE_EQXML)){
			// Eqxml to eqxml re-serializes the parsed message rather than copying the original
			// bytes.
			return converter.getString(msg).getBytes();
		}
		else if (outputFormat.equals(OUTPUT_TYPE_QUAKEML)){
			return converter.getString(converter.getQuakeml(msg)).getBytes();
		}
		else if (outputFormat.equals(OUTPUT_TYPE_CUBE)){
			return converter.getString(converter.getCubeMessage(msg)).getBytes();
		}

		return null;
	}

	/**
	 * Convert a quakeml product to the set output format.
	 * @param msg The quakeml product to be converted.
	 * @return The converted quakeml product, or null if the output type
	 * is unknown.
	 * @throws Exception If there's a problem.
	 */
	private byte[] quakemlConvert(String msg) throws Exception{
		// Make a new converter.
		Converter converter = new Converter();
		// Convert based on output format type.
		if (outputFormat.equals(OUTPUT_TYPE_EQXML)){
			// Quakeml text is first parsed into a quakeml object, then turned into an EQMessage
			// before serializing.
			return converter.getString(converter.getEQMessage(converter.getQuakeml(msg))).getBytes();
		}
		else if (outputFormat.equals(OUTPUT_TYPE_QUAKEML)){
			// Quakeml to quakeml returns the input text as is, re-encoded with the default
			// charset.
			return msg.getBytes();
		}
		else if (outputFormat.equals(OUTPUT_TYPE_CUBE)){
			return converter.getString(converter.getCubeMessage(converter.getQuakeml(msg))).getBytes();
		}

		return null;
	}

	/**
	 * Get the currently set output format type.
	 * @return The currently set output format type.
	 */
	public String getOutputFormat(){
		return outputFormat;
	}

	/**
	 * Set the output format type.
	 * @param out The output format type.
	 */
	public void setOutputFormat(String out){
		outputFormat = out;
	}
}
