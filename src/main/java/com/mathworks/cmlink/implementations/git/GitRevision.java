/*
 * Wraps a JGit commit as a Revision identified by its commit hash. Author, committer, message and
 * formatted author date are stored under localized keys at construction. Equality and hashing use
 * only the hash. Ordering compares the formatted date strings, which sort chronologically because
 * the pattern runs from year down to second.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitRevision implements Revision {
    /**
     * Hex name of the commit id and the only field used by equals and hashCode.
     */
    private final String fName;
    private final Date fDate;
    private final Map<String, String> fRevisionInfo = new HashMap<>();
    private final Collection<GitRevision> fParents = new ArrayList<>();
    private final RevCommit fRevCommit;

    public static final String AUTHOR_KEY = GitResources.getString("revision.author");
    public static final String COMMITTER_KEY = GitResources.getString("revision.committer");
    public static final String MESSAGE_KEY = GitResources.getString("revision.message");
    public static final String DATE_KEY = GitResources.getString("revision.date");

    public GitRevision(RevCommit revCommit) {
        fRevCommit = revCommit;
        fName = revCommit.getId().getName();
        // Author time, not committer time, drives both the date entry and ordering.
        fDate = revCommit.getAuthorIdent().getWhen();
        fRevisionInfo.put(AUTHOR_KEY, describe(revCommit.getAuthorIdent()));
        fRevisionInfo.put(COMMITTER_KEY, describe(revCommit.getCommitterIdent()));
        fRevisionInfo.put(MESSAGE_KEY, revCommit.getFullMessage());
        fRevisionInfo.put(DATE_KEY, convert(fDate));
    }

    private static String describe(PersonIdent who) {
        final String email = who.getEmailAddress();
        String result = who.getName();
        // A null or empty email yields just the name; otherwise the result has the form "name
        // (email)".
        if (null != email && !email.isEmpty()) {
            result += " (" + email + ")";
        }
        return result;
    }

    public RevCommit getRevCommit() {
        return fRevCommit;
    }

    private static String convert(Date from) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; it formats in the
        // JVM default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from);
    }

    public void addParent(GitRevision revision) {
        fParents.add(revision);
    }

    public String getStringRepresentation() {
        return fName;
    }

    public int compareTo(Revision that) {
        if (that instanceof GitRevision) {
            final GitRevision thatRevision = (GitRevision) that;

            // Equal hashes give 0; otherwise the second-resolution date strings decide, so
            // distinct commits made in the same second also compare as 0.
            return this.equals(thatRevision) ? 0 : this.getDateString().compareTo(thatRevision.getDateString());
        }
        // A GitRevision orders before any other Revision implementation.
        return -1;
    }

    private String getDateString() {
        return convert(fDate);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof GitRevision) && fName.equals(((GitRevision) o).fName);
    }

    @Override
    public int hashCode() {
        return fName.hashCode();
    }

    public Map<String, String> getRevisionInfo() {
        // Returns a copy, so callers changing the map do not alter this revision.
        final Map<String, String> result = new HashMap<>();
        result.putAll(fRevisionInfo);
        return result;
    }

}
