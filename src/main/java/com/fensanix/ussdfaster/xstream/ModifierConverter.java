/*
 * Lets XStream write and read modifiers as one XML element whose data sits only in attributes.
 * Writing stores the modifier's type and template, and reading builds a CompleteModifier from the
 * template attribute alone.
 */
package com.fensanix.ussdfaster.xstream;

import com.fensanix.ussdfaster.modifiers.CompleteModifier;
import com.fensanix.ussdfaster.modifiers.Modifier;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ModifierConverter implements Converter{

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		CompleteModifier m = (CompleteModifier)source;
		writer.addAttribute("type",m.getType());
		writer.addAttribute("template", m.getTemplate());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		return new CompleteModifier(reader.getAttribute("template"));
	}

	@Override
	public boolean canConvert(Class type) {
		// Claims Modifier itself and every class that extends or implements it.
		return Modifier.class.isAssignableFrom(type);
	}

}
