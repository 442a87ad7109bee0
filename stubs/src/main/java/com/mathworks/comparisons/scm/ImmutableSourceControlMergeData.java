// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): a three-way merge: the
// target file the result goes to, mine, theirs, an optional base, and the post-merge action.
package com.mathworks.comparisons.scm;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImmutableSourceControlMergeData {
    private final File fTargetFile;
    private final File fMineFile;
    private final String fMineTitle;
    private final File fTheirsFile;
    private final String fTheirsTitle;
    private final Map<String, String> fTheirsProperties;
    private final File fBaseFile;
    private final String fBaseTitle;
    private final Map<String, String> fBaseProperties;
    private final PostMergeAction fPostMergeAction;

    private ImmutableSourceControlMergeData(Builder builder) {
        fTargetFile = builder.fTargetFile;
        fMineFile = builder.fMineFile;
        fMineTitle = builder.fMineTitle;
        fTheirsFile = builder.fTheirsFile;
        fTheirsTitle = builder.fTheirsTitle;
        fTheirsProperties = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.fTheirsProperties));
        fBaseFile = builder.fBaseFile;
        fBaseTitle = builder.fBaseTitle;
        fBaseProperties = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.fBaseProperties));
        fPostMergeAction = builder.fPostMergeAction;
    }

    public File getTargetFile() {
        return fTargetFile;
    }

    public File getMineFile() {
        return fMineFile;
    }

    public String getMineTitle() {
        return fMineTitle;
    }

    public File getTheirsFile() {
        return fTheirsFile;
    }

    public String getTheirsTitle() {
        return fTheirsTitle;
    }

    public Map<String, String> getTheirsProperties() {
        return fTheirsProperties;
    }

    // Null for a merge without a common ancestor.
    public File getBaseFile() {
        return fBaseFile;
    }

    public String getBaseTitle() {
        return fBaseTitle;
    }

    public Map<String, String> getBaseProperties() {
        return fBaseProperties;
    }

    public PostMergeAction getPostMergeAction() {
        return fPostMergeAction;
    }

    public static class Builder {
        private File fTargetFile;
        private File fMineFile;
        private String fMineTitle;
        private File fTheirsFile;
        private String fTheirsTitle;
        private final Map<String, String> fTheirsProperties = new LinkedHashMap<String, String>();
        private File fBaseFile;
        private String fBaseTitle;
        private final Map<String, String> fBaseProperties = new LinkedHashMap<String, String>();
        private PostMergeAction fPostMergeAction;

        public Builder setTargetFile(File file) {
            fTargetFile = file;
            return this;
        }

        public Builder setMineFile(File file) {
            fMineFile = file;
            return this;
        }

        public Builder setMineTitle(String title) {
            fMineTitle = title;
            return this;
        }

        public Builder setTheirsFile(File file) {
            fTheirsFile = file;
            return this;
        }

        public Builder setTheirsTitle(String title) {
            fTheirsTitle = title;
            return this;
        }

        public Builder addTheirsFileProperty(String name, String value) {
            fTheirsProperties.put(name, value);
            return this;
        }

        public Builder setBaseFile(File file) {
            fBaseFile = file;
            return this;
        }

        public Builder setBaseTitle(String title) {
            fBaseTitle = title;
            return this;
        }

        public Builder addBaseFileProperty(String name, String value) {
            fBaseProperties.put(name, value);
            return this;
        }

        public Builder setPostMergeAction(PostMergeAction action) {
            fPostMergeAction = action;
            return this;
        }

        public ImmutableSourceControlMergeData build() {
            if (fTargetFile == null || fMineFile == null || fTheirsFile == null) {
                throw new IllegalStateException("A merge needs a target, a mine and a theirs file.");
            }
            return new ImmutableSourceControlMergeData(this);
        }
    }
}
