/* Host stand-in: evaluates the DQL forms the module sends over the store - select list, FROM type
   [alias], JOIN group alias[(writable)] ON BIND(alias.relation), WHERE equalities (AND) with
   literals or :named arguments, ORDER BY, pagination. Only artifacts the current user may read are
   selected. */
package com.hp.ixretia.host;

import com.hp.ixretia.dql.DqlRequest;
import com.hp.ixretia.dql.DqlResult;
import com.hp.ixretia.dql.RepositoryQueryService;
import com.hp.ixretia.repository.RepositoryService;
import com.hp.ixretia.repository.command.FindCommand;
import com.hp.ixretia.repository.sdm.ArtifactBase;
import com.hp.ixretia.repository.sdm.desc.PropertyGroupDescriptor;
import com.hp.ixretia.repository.sdm.properties.Relation;
import com.hp.ixretia.repository.structures.ArtifactPartSelector;
import com.hp.ixretia.security.acl.Action;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DqlQueryService implements RepositoryQueryService {

    private static final Pattern TOKEN = Pattern.compile("'[^']*'|:?[\\w.]+|[(),=]");

    @Autowired
    private RepositoryService repository;

    private List<String> tokens;

    private int pos;

    public synchronized DqlResult query(DqlRequest request) {
        tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(request.getQuery());
        while (m.find()) {
            tokens.add(m.group());
        }
        pos = 0;
        expect("SELECT");
        List<String> columns = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        do {
            String path = next();
            columns.add(path);
            names.add(accept("AS") ? next() : path);
        } while (accept(","));
        expect("FROM");
        String type = next();
        String from = isKeyword(peek()) ? "" : next();
        List<Map<String, ArtifactBase>> rows = new ArrayList<Map<String, ArtifactBase>>();
        for (ArtifactBase a : repository.findArtifacts(new FindCommand(type, null, ArtifactPartSelector.ALL_PROPERTIES))) {
            if (!repository.testAccess(a, Action.READ)) {
                continue;
            }
            Map<String, ArtifactBase> row = new HashMap<String, ArtifactBase>();
            row.put(from, a);
            rows.add(row);
        }
        while (accept("JOIN")) {
            String group = next();
            String alias = next();
            boolean writable = accept("(");
            if (writable) {
                expect("writable");
                expect(")");
            }
            expect("ON");
            expect("BIND");
            expect("(");
            String bind = next();
            expect(")");
            List<Map<String, ArtifactBase>> joined = new ArrayList<Map<String, ArtifactBase>>();
            for (Map<String, ArtifactBase> row : rows) {
                Object r = value(row, from, bind);
                ArtifactBase a = r instanceof Relation ? repository.getArtifact(((Relation) r).getTargetId(),
                        ArtifactPartSelector.ALL_PROPERTIES) : null;
                if (a != null && !a.is_deleted() && hasGroup(a, group)
                        && (!writable || repository.testAccess(a, Action.WRITE))) {
                    row.put(alias, a);
                    joined.add(row);
                }
            }
            rows = joined;
        }
        if (accept("WHERE")) {
            do {
                String path = next();
                expect("=");
                String arg = next();
                Object expected = arg.startsWith(":") ? request.getNamedArgs().get(arg.substring(1))
                        : arg.startsWith("'") ? arg.substring(1, arg.length() - 1) : arg;
                List<Map<String, ArtifactBase>> kept = new ArrayList<Map<String, ArtifactBase>>();
                for (Map<String, ArtifactBase> row : rows) {
                    if (Objects.equals(value(row, from, path), expected)) {
                        kept.add(row);
                    }
                }
                rows = kept;
            } while (accept("AND"));
        }
        List<Object[]> result = new ArrayList<Object[]>();
        for (Map<String, ArtifactBase> row : rows) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = value(row, from, columns.get(i));
            }
            result.add(values);
        }
        if (accept("ORDER")) {
            expect("BY");
            final List<Integer> keys = new ArrayList<Integer>();
            final List<Boolean> descending = new ArrayList<Boolean>();
            do {
                String key = next();
                keys.add(names.contains(key) ? names.indexOf(key) : columns.indexOf(key));
                boolean desc = accept("DESC");
                if (!desc) {
                    accept("ASC");
                }
                descending.add(desc);
            } while (accept(","));
            Collections.sort(result, (a, b) -> {
                for (int i = 0; i < keys.size(); i++) {
                    int c = compare(a[keys.get(i)], b[keys.get(i)]);
                    if (c != 0) {
                        return descending.get(i) ? -c : c;
                    }
                }
                return 0;
            });
        }
        if (request.getPagination() != null) {
            int first = Math.min(request.getPagination().getFirst(), result.size());
            result = new ArrayList<Object[]>(result.subList(first,
                    Math.min(result.size(), first + request.getPagination().getCount())));
        }
        return new DqlResult(result);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : ((Comparable) a).compareTo(b);
    }

    private static boolean hasGroup(ArtifactBase a, String group) {
        for (PropertyGroupDescriptor g : a.getArtifactDescriptor().enumeratePropertyGroups()) {
            if (g.getSdmName().equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value at the path: [alias.]property[.subProperty], a sub-property read by its getter.
     */
    private static Object value(Map<String, ArtifactBase> row, String from, String path) {
        String[] parts = path.split("\\.", 2);
        ArtifactBase a = row.get(from);
        if (parts.length > 1 && row.containsKey(parts[0])) {
            a = row.get(parts[0]);
            parts = parts[1].split("\\.", 2);
        }
        Object v = a.getProperties().get(parts[0]);
        return parts.length > 1 ? EventCriteria.read(v, parts[1]) : v;
    }

    private static boolean isKeyword(String token) {
        return token == null || token.matches("(?i)JOIN|WHERE|ORDER");
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("DQL: unexpected end");
        }
        return tokens.get(pos++);
    }

    private boolean accept(String token) {
        if (token.equalsIgnoreCase(peek())) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("DQL: expected " + token + " at " + peek());
        }
    }
}
