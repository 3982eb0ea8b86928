/*
 * Holds the key strings shared by the JSON parser, the modifiers and the database mapper, so reads
 * and writes of the same data use matching names.
 */
package com.fensanix.ussdfaster.json;

public interface KeysJson{
    String type="type";
    String icon = "icon";
    String title = "title";
    String description = "description";
    String command = "command";
    String group = "group";
    String carrier="carrier";
    String modifier="modifier";
    String template = "template";

    String field="field";
    String text="text";
    String value="value";
    String tag="tag";
    String customData="customData";
    String option ="option";
    /**
     * These keys are capitalised, so Parse.carrier ("Carrier") and the top-level carrier
     * ("carrier") are different keys and can't be swapped.
     */
    interface Parse{
        String file="File";
        String note="Note";
        String email="Email";
        String submitter="Submitter";
        String statusIsNew = "isNew";
        String country = "Country";
        String countryCode = "CountryCode";
        String carrierCode = "CarrierCode";
        String carrier = "Carrier";

        interface ObjectType {
            String submits = "Submits";
        }


        interface Function {
            String sendEmailNotification = "sendEmailNotification";
        }
    }
}
