package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A role with what it is given.
 */
public class AuthorityAllocation implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    private Allocation allocation;

    public AuthorityAllocation() {
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation;
    }

    /**
     * This is called once for the attributes and once for each child. A missing name leaves the
     * authority unchanged, and an Allocation child replaces the whole allocation.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                authority = new Authority(name);
            }
        } else if (reader.isChildNode() && Allocation.XML_TAG.equals(reader.getTagName())) {
            allocation = new Allocation();
            reader.readXMLObject(allocation);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // With no name the attribute is left out, and reading it back leaves the authority null.
        if (authority != null && authority.getName() != null) {
            writer.attr("name", authority.getName());
        }
        if (allocation != null) {
            allocation.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Authority and allocation are cloned too, so editing the copy leaves this one unchanged.
     */
    public Object clone() throws CloneNotSupportedException {
        AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
        if (authority != null) {
            cloned.authority = (Authority) authority.clone();
        }
        if (allocation != null) {
            cloned.allocation = (Allocation) allocation.clone();
        }
        return cloned;
    }
}
