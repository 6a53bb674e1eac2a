package obbetra.filexpert.orm.dao;

/**
 * A BoxFile row under the name the Box model classes use, whose own class is also named BoxFile.
 * BoxFileDao reads its rows as ORMFile, so they cast to either name.
 */
public class ORMFile extends BoxFile {
}
