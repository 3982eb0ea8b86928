/*
 * Turns a command's brace template into the ordered list of fields shown to the user. Template
 * pieces are paired with the command's own fields by tag, and the gaps are filled with synthetic
 * numbers fields.
 */
package com.fensanix.ussdfaster.fieldhandlers;

import android.text.TextUtils;

import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for splitting command templates into fields
 */
public class FieldUtils {

    /**
     * Every brace ends a piece, so "*100*{x}#" gives ["*100*", "x", "#"]. Empty pieces between
     * braces are kept, as "{a}" gives ["", "a"], but an empty trailing piece is dropped.
     */
    private static ArrayList<String> splitTemplateIntoTags(String template) {
        ArrayList<String> tags = new ArrayList<String>();
        char[] symbols = template.toCharArray();

        int start = 0;
        char startBrace = '{';
        char endBrace = '}';
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i] == startBrace || symbols[i] == endBrace) {
                tags.add(template.substring(start, i));
                start = i+1;
            }
        }

        String endTemplate = template.substring(start, template.length());

        if (!TextUtils.isEmpty(endTemplate)) {
            tags.add(endTemplate);
        }

        return tags;
    }

    public static List<Field> getSplittedFieldsList(Command command) {
        List<Field> splitedTemplateFields = new ArrayList<Field>();
        if (command.getTemplate() != null) {
            // Without fields, the whole template becomes one numbers field.
            if (command.getFields().isEmpty()) {
                splitedTemplateFields.add(createNumbersField(command.getTemplate()));
            } else {
                int i = 0;
                int fieldsSize = command.getFields().size();

                // Fields must appear in template order, because i only advances on a tag match.
                // With the tags ["*100*", "x", "#"] and one field tagged x, the result is numbers,
                // x, numbers.
                for (String tag : splitTemplateIntoTags(command.getTemplate())) {
                    // Once every field is matched, i stays on the last field so that get(i) stays
                    // in range.
                    if (i >= fieldsSize) {
                        i = fieldsSize - 1;
                    }
                    Field field = command.getFields().get(i);

                    if (tag.equals(field.getTag())) {
                        splitedTemplateFields.add(field);
                        i++;
                    } else {
                        splitedTemplateFields.add(createNumbersField(tag));
                    }
                }

            }
        }
        return splitedTemplateFields;
    }

    /**
     * Creates field that represents a set of numbers
     *
     * @param tag - tag to be represented in order to show to user
     */
    private static Field createNumbersField(String tag) {
        Field f = new Field();
        f.setType("numbers");
        f.setTag(tag);
        return f;
    }

    /**
     * Returns new list of fields where are no fields of the numbers type
     */
    public static List<Field> removeNumberFields(List<Field> fieldsWithNumbers) {
        List<Field> fieldsNoNumbers = new ArrayList<Field>();

        for (Field field : fieldsWithNumbers) {
            // This comparison is case-sensitive, while handler lookup ignores case. The input list
            // is left unchanged.
            if (!field.getType().equals("numbers")) {
                fieldsNoNumbers.add(field);
            }
        }
        return fieldsNoNumbers;
    }

}
